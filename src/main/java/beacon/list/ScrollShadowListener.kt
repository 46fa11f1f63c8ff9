/*
 * Shows or hides two optional shadow views from the scroll position of either a RecyclerView with
 * a LinearLayoutManager or a NestedScrollView, updating both after every scroll event.
 */
package beacon.list

import android.graphics.Rect
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.extensions.setVisibleOrGone

class ScrollShadowListener(
  private val topShadow: View? = null,
  private val bottomShadow: View? = null
) : RecyclerView.OnScrollListener(), NestedScrollView.OnScrollChangeListener {

  override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
    topShadow?.setVisibleOrGone(layoutManager.findFirstCompletelyVisibleItemPosition() != 0)

    val canScrollUp = recyclerView.canScrollVertically(-1)
    bottomShadow?.setVisibleOrGone(canScrollUp)
  }

  /**
   * The visible rect is compared with the first child's height. bottomShadow shows once the view
   * has scrolled away from the top, and topShadow shows until the rect's bottom reaches the
   * child's height.
   */
  override fun onScrollChange(scrollView: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
    val child = scrollView.getChildAt(0) ?: return
    val scrollableHeight = child.height
    val drawingRect = Rect().apply {
      scrollView.getDrawingRect(this)
    }
    bottomShadow?.setVisibleOrGone(drawingRect.top != 0)
    topShadow?.setVisibleOrGone(drawingRect.bottom != scrollableHeight)
  }
}
