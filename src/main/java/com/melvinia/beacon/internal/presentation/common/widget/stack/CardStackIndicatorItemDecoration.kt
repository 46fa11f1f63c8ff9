/*
 * Paints an indicator drawable behind the RecyclerView's children, once for each child from index
 * 1 onward, and only when the adapter holds at least two items. getItemOffsets pushes every item
 * down by half the drawable's height. Each indicator band is inset on both sides by the card's
 * corner and shadow size when a CardView id is given.
 */
package com.melvinia.beacon.internal.presentation.common.widget.stack

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.IdRes
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.cos

internal class CardStackIndicatorItemDecoration(
    private val divider: Drawable,
    @IdRes private val cardViewId: Int? = null
) : RecyclerView.ItemDecoration() {

    companion object {
        private const val STACK_ITEM_THRESHOLD = 2
        private val COS_45 = cos(Math.toRadians(45.0))
        private const val SHADOW_MULTIPLIER = 1.15f
    }

    override fun onDraw(
        c: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        drawStackIndicator(c, parent)
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.top = divider.intrinsicHeight / 2
    }

    private fun drawStackIndicator(
        canvas: Canvas,
        parent: RecyclerView
    ) {
        // A null adapter counts as zero items, so nothing is drawn.
        if ((parent.adapter?.itemCount ?: 0) < STACK_ITEM_THRESHOLD) return

        val start = 1

        (start until parent.childCount).forEach { index ->
            val child = checkNotNull(parent.getChildAt(index))
            val cardView = child.getCardView()
            cardView?.apply {
                // Only the child at index 1 keeps its elevation; CardViews in later children are
                // flattened to 0.
                if (index != start) {
                    elevation = 0f
                }
            }
            val offset = getCompatHorizontalOffset(cardView)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val left = child.left + params.leftMargin + offset
            val right = child.right - params.rightMargin - offset
            val top = child.top + params.topMargin - divider.intrinsicHeight
            // The band runs from one drawable height above the child's top plus margin to two
            // heights below its top; for example, height 12 and margin 0 give child.top - 12 to
            // child.top + 24.
            val bottom = child.top + divider.intrinsicHeight * 2
            divider.setBounds(left.toInt(), top, right.toInt(), bottom)
            divider.draw(canvas)
        }
    }

    // Horizontal inset covering the card's shadow and rounded corners

    private fun getCompatHorizontalOffset(cardView: CardView?): Double {
        if (cardView == null) return 0.0
        // For example, radius 8 and max elevation 4 give 0.293 * 8 + 1.15 * 4, about 6.94 px per
        // side.
        return (1 - COS_45) * cardView.radius + SHADOW_MULTIPLIER * cardView.maxCardElevation
    }

    /**
     * Null when no id was given or when the view found is not a CardView.
     */
    private fun View.getCardView() = cardViewId?.let { findViewById<View>(it) as? CardView }
}
