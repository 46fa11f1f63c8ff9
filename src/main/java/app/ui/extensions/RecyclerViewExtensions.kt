/*
 * Smooth-scrolls to the newest item: position 0 if reversed, else the last index (10 items gives
 * 9), and only with LinearLayoutManager.
 */
package app.ui.extensions

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.scrollToLatest() {
    val manager = layoutManager as? LinearLayoutManager ?: return

    manager.itemCount.takeIf { it > 0 }?.also { items ->
        if (manager.reverseLayout) {
            smoothScrollToPosition(0)
        } else {
            smoothScrollToPosition(items - 1)
        }
    }
}
