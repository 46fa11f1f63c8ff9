/*
 * onFinishInflate turns the pager's inflated children into its pages, and both touch paths check
 * one flag to lock swiping.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose pages are its children in the layout, kept alive all the time; swiping between
 * them can be turned off.
 */
internal class StaticViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private var horizontalScrollEnabled = true

    override fun onFinishInflate() {
        super.onFinishInflate()
        val pages = (0 until childCount).map { getChildAt(it) }
        // With the limit equal to the page count, every page stays in range. destroyItem does
        // nothing in any case, since the pages are the pager's own children.
        offscreenPageLimit = pages.size
        adapter = object : PagerAdapter() {
            override fun getCount(): Int = pages.size

            override fun isViewFromObject(view: View, item: Any): Boolean = view === item

            // The page is already a child of the container, so it is returned without being added.
            override fun instantiateItem(container: ViewGroup, position: Int): Any = pages[position]

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = Unit
        }
    }

    fun setHorizontalScrollEnabled(enabled: Boolean) {
        horizontalScrollEnabled = enabled
    }

    /**
     * With swiping off, neither method handles the touch, so the children still get their own
     * touches.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        horizontalScrollEnabled && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean =
        horizontalScrollEnabled && super.onTouchEvent(ev)
}
