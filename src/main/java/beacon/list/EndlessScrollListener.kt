package beacon.list

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * An OnScrollListener that allows you load more content when the user hits the end of a scrollable list.
 *
 * Take its use like so!
 * ```kotlin
 * val scrollListener = object : EndlessScrollListener(layoutManager) {
 *   override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
 *     // Triggered only when new data needs to be appended to the list
 *   }
 * }
 *
 * recyclerView.addOnScrollListener(scrollListener)
 *```
 *
 * Reset with content reload:
 * ```kotlin
 * scrollListener.reset()
 * ```
 *
 * Finished loading new page:
 * ```kotlin
 * scrollListener.onLoadingFinished()
 * ```
 */
abstract class EndlessScrollListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
  private var enabled = true
  /**
   * Loading starts when the last visible position is within 3 items of the end.
   */
  private val visibleThreshold = 3
  private val startingPage = 1
  private var currentPage = startingPage // The current offset index of data you have loaded
  private var previousTotal = 0
  private var loading = false // True if we are still waiting for the last set of data to load.
  private var hasMore = true // False once all of the data is loaded

  fun setEnabled(enabled: Boolean) {
    this.enabled = enabled
  }

  /**
   * Defines the process for actually loading more data based on page
   * @param page current page
   * @param totalItemsCount total items
   * @param view recycler view
   */
  abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?)

  /**
   * Order matters: disabled, exhausted, in-flight and adapterless states all return before any
   * page is requested.
   */
  override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
    // Don't try to load more if we should not
    if (!hasMore || !enabled) {
      return
    }

    // Don't try to load more if we are currently loading
    if (loading) {
      return
    }

    // Don't try to load more without an adapter
    val adapter = view.adapter ?: return

    val totalItemCount = adapter.itemCount
    val layoutItemCount = layoutManager.itemCount

    // Determine when to load more
    val lastVisibleItem = layoutManager.findLastVisibleItemPosition() + visibleThreshold

    // Check if we're past the last item
    if (lastVisibleItem > layoutItemCount && totalItemCount > visibleThreshold) {
      // The page is incremented before the callback. The first page is loaded by the list itself,
      // so the first load passes 2, as it does after a reset.
      currentPage++
      onLoadMore(currentPage, layoutItemCount, view)

      // Our listener is now loading
      loading = true
    }
  }

  // Call this method whenever performing new searches
  fun reset() {
    // Resets to startingPage (1), not 0, so the next load requests page 2.
    currentPage = startingPage
    previousTotal = 0
    hasMore = true
    loading = false
    enabled = true
  }

  // Set flag signalling the load has finished
  fun onLoadingFinished() {
    loading = false
  }

  // Disable any more loading for this listener
  fun disable() {
    hasMore = false
    loading = false
    enabled = false
  }
}
