/*
 * Lays every adapter item out in one pass into the same padded rectangle, so all item views
 * overlap as a stack and neither axis scrolls.
 */
package com.melvinia.beacon.internal.presentation.common.widget.stack

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

internal class CardStackLayoutManager : RecyclerView.LayoutManager() {

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun canScrollHorizontally(): Boolean {
        return false
    }

    override fun canScrollVertically(): Boolean {
        return false
    }

    override fun isAutoMeasureEnabled() = false

    override fun onLayoutChildren(
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ) {
        // With no items, the attached views are removed and recycled, and nothing is laid out.
        if (state.itemCount == 0) return removeAndRecycleAllViews(recycler)
        // Current views go to scrap first so getViewForPosition can hand them back instead of
        // creating new ones.
        detachAndScrapAttachedViews(recycler)

        val top = paddingTop
        val left = paddingLeft
        val right = width - paddingRight
        val bottom = height - paddingBottom

        (0 until state.itemCount).forEach { index ->
            val child = recycler.getViewForPosition(index)
            // With zero extra used space, each child is measured against the full parent before
            // being stretched to the padded bounds.
            measureChild(child, 0, 0)
            addView(child)
            layoutDecoratedWithMargins(child, left, top, right, bottom)
        }
    }
}
