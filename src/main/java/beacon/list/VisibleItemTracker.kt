package beacon.list

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Detects the visible items on a RecyclerView and reports their seen status. This calls
 * [onItemVisible] for each completely visible item whose key has not been reported yet.
 */
abstract class VisibleItemTracker(
  private val layoutManager: LinearLayoutManager
) : RecyclerView.OnScrollListener(), ItemVisibilityListener {

  /**
   * Keys are kept for the tracker's lifetime, so each key is reported once.
   */
  private val reportedKeys = mutableSetOf<String>()

  abstract fun getItemKey(position: Int): String
  abstract fun isItemSkipped(index: Int): Boolean

  override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
    if (layoutManager.itemCount == 0) return
    val first = layoutManager.findFirstCompletelyVisibleItemPosition()
    val last = layoutManager.findLastCompletelyVisibleItemPosition()
    val lastItem = layoutManager.itemCount - 1

    for (position in first..last) {
      // Skips NO_POSITION, the last adapter position and items the subclass excludes.
      if (position == RecyclerView.NO_POSITION || position >= lastItem || isItemSkipped(position)) continue
      val key = getItemKey(position)
      // Blank keys are never reported or stored.
      if (key.isBlank()) continue
      // add returns false for an already reported key, so duplicates produce no callback.
      if (reportedKeys.add(key)) {
        onItemVisible(position, key)
      }
    }
  }
}
