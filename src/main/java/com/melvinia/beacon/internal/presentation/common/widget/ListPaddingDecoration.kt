/*
 * Spaces RecyclerView items vertically: each item gets half the configured margin above and below,
 * so neighbors are separated by the full margin. The first item's top and the last item's bottom
 * use their own dimensions. Dimension resources are resolved to pixels once, at construction.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

internal class ListPaddingDecoration(
    context: Context,
    @DimenRes itemVerticalMargin: Int,
    @DimenRes firstItemTopMargin: Int,
    @DimenRes lastItemBottomMargin: Int
) : RecyclerView.ItemDecoration() {

    private val marginPx = context.resources.getDimensionPixelSize(itemVerticalMargin)
    private val firstItemTopMarginPx = context.resources.getDimensionPixelSize(firstItemTopMargin)
    private val lastItemBottomMarginPx = context.resources.getDimensionPixelSize(lastItemBottomMargin)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Views with no adapter position, such as items being removed, keep their offsets
        // untouched.
        if (position == RecyclerView.NO_POSITION) return
        // Integer halving: a 16px margin gives 8 + 8, but 15px gives 7 + 7, so 14px between items.
        outRect.top = marginPx / 2
        outRect.bottom = marginPx / 2

        if (position == 0) outRect.top = firstItemTopMarginPx

        // In a one-item list, both the first-item top and last-item bottom margins apply to that
        // item.
        if (parent.adapter != null && position == (parent.adapter!!.itemCount - 1)) {
            outRect.bottom = lastItemBottomMarginPx
        }
    }
}
