package com.melvinia.beacon.internal.presentation.common.widget.recyclerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * Based on `androidx.recyclerview.widget.DividerItemDecoration` but with extra
 * support for individual start and end spacings.
 *
 * Additionally, subclasses can hide the divider for certain positions
 * by overriding [shouldHideDividersForItemAt].
 */
internal open class HideLastDividerVerticalItemDecoration(
    context: Context
) : RecyclerView.ItemDecoration() {

    companion object {
        private val ATTRS = intArrayOf(
            android.R.attr.listDivider
        )
    }

    lateinit var divider: Drawable

    /**
     * Setting this overwrites both startSpacing and endSpacing, so set those afterwards to make
     * them differ.
     */
    var horizontalSpacing: Int = 0
        set(value) {
            startSpacing = value
            endSpacing = value
            field = value
        }

    var startSpacing: Int = 0
    var endSpacing: Int = 0

    private val mBounds = Rect()

    init {
        val attributes = context.obtainStyledAttributes(ATTRS)
        val drawable = attributes.getDrawable(0)
        attributes.recycle()
        // Throws IllegalStateException when the theme has no listDivider drawable.
        divider = checkNotNull(drawable) {
            "@android:attr/listDivider was not set in the theme used for this " +
                "DividerItemDecoration. Please set that attribute all call setDrawable()"
        }
    }

    /**
     * Returning true for a position hides the dividers on both sides of that item, because the
     * neighbouring item also checks it.
     */
    open fun shouldHideDividersForItemAt(position: Int): Boolean = false

    private fun drawVertical(canvas: Canvas, parent: RecyclerView) {
        canvas.save()

        val left: Int
        val right: Int
        // With clipToPadding, the divider is inset by padding plus spacing, and the canvas is
        // clipped so nothing draws into the padding.
        if (parent.clipToPadding) {
            left = parent.paddingLeft + startSpacing
            right = parent.width - parent.paddingRight - endSpacing
            canvas.clipRect(
                left, parent.paddingTop, right,
                parent.height - parent.paddingBottom
            )
        } else {
            left = startSpacing
            right = parent.width - endSpacing
        }

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)

            val hideDivider = shouldHideDivider(child, parent)
            if (hideDivider) continue

            // These bounds include the bottom offset from getItemOffsets, so the divider fills
            // that gap.
            parent.getDecoratedBoundsWithMargins(child, mBounds)
            // Follows translationY so the divider moves with animating items. For example, bottom
            // 200 with translationY 10.4 gives 210, and a 2px divider gives top 208.
            val bottom = mBounds.bottom + child.translationY.roundToInt()
            val top = bottom - divider.intrinsicHeight
            divider.setBounds(left, top, right, bottom)
            divider.draw(canvas)
        }
        canvas.restore()
    }

    /**
     * Check whether the current divider should be hidden by checking
     * a couple of conditions:
     * - Hide divider for current item if needed
     * - Hide divider for the next item if needed
     * - Hide divider for the last item always
     *
     * @param child - The current item view holder View
     * @param parent - The recyclerview which contains the child item
     *
     * @return true if one of the above conditions hold; else false
     */
    private fun shouldHideDivider(child: View, parent: RecyclerView): Boolean {
        // Without a layout manager no divider is hidden, although onDraw already returns early in
        // that case.
        val lm = parent.layoutManager ?: return false
        val currentPosition = parent.getChildAdapterPosition(child)
        val shouldHideDivider = shouldHideDividersForItemAt(currentPosition)
        return shouldHideDivider || isLastItem(child, parent) ||
            shouldHideDividerForNextItem(lm, currentPosition)
    }

    /**
     * Checks whether the divider should be hidden because of the adjacent item:
     * the previous one in a reversed layout, otherwise the next one.
     *
     * @return true if the adjacent item should hide the divider ; else false
     */
    private fun shouldHideDividerForNextItem(
        lm: RecyclerView.LayoutManager,
        currentPosition: Int
    ): Boolean {
        // In a reversed LinearLayoutManager, the item drawn below is at position - 1. At position
        // 0 the check falls through to the next position.
        val isReverse = (lm as? LinearLayoutManager)?.reverseLayout ?: false
        val itemCount = lm.itemCount
        val reversePrevious = currentPosition - 1
        val nextPosition = currentPosition + 1
        return if (isReverse && reversePrevious >= 0) {
            shouldHideDividersForItemAt(reversePrevious)
        } else if (nextPosition < itemCount) {
            shouldHideDividersForItemAt(nextPosition)
        } else {
            false
        }
    }

    /**
     * The visually last item is position 0 in a reversed LinearLayoutManager, otherwise the
     * adapter's last position.
     */
    private fun isLastItem(view: View, parent: RecyclerView): Boolean {
        val adapter = parent.adapter
        val childPosition = parent.getChildAdapterPosition(view)
        val lm = parent.layoutManager
        return if (lm is LinearLayoutManager && lm.reverseLayout) {
            childPosition == 0
        } else adapter != null && childPosition == adapter.itemCount - 1
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.layoutManager == null) {
            return
        }
        drawVertical(c, parent)
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // The last item gets no gap, matching its hidden divider. Items hidden via
        // shouldHideDividersForItemAt still reserve the gap.
        if (isLastItem(view, parent)) {
            outRect.set(0, 0, 0, 0)
        } else {
            outRect.set(0, 0, 0, divider.intrinsicHeight)
        }
    }
}
