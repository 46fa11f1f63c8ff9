/*
 * Switches a RecyclerView between its own adapter and a placeholder skeleton list. show() installs
 * the skeleton adapter with a fade-in layout animation. hide() puts back the adapter that was
 * captured at construction. The first hide() restores the list's original layout animation, and
 * every later hide() reuses the fade-in. The list must already have an adapter when the helper is
 * created.
 */
package com.melvinia.beacon.internal.presentation.common.widget.recyclerview

import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.ui.R

internal class SkeletonLoadingHelper(
    private val recyclerView: RecyclerView
) {
    private val skeletonAdapter = SkeletonAdapter()
    /**
     * Captured once: an adapter set on the list after construction is replaced by this one on the
     * next hide().
     */
    private val originalAdapter = requireNotNull(recyclerView.adapter) {
        "recyclerView.adapter cannot be null when using the SkeletonLoadingHelper"
    }
    /**
     * May be null (a list without a layout animation); the first hide() then restores none.
     */
    private val originalLayoutAnimationController = recyclerView.layoutAnimation
    /**
     * Loaded lazily, on the first show() or on the second hide().
     */
    private val skeletonLayoutAnimation by lazy {
        AnimationUtils.loadLayoutAnimation(
            recyclerView.context,
            R.anim.hs_beacon_skeleton_layout_animation_fade_in
        )
    }

    var isShowing = false
        private set

    private var firstRun = true

    private fun apply(
        adapter: RecyclerView.Adapter<*>,
        layoutAnimation: LayoutAnimationController?
    ) {
        recyclerView.adapter = adapter
        recyclerView.layoutAnimation = layoutAnimation
        // Scheduling makes the new adapter's rows play the chosen animation on the next layout
        // pass.
        recyclerView.scheduleLayoutAnimation()
    }

    fun show() {
        isShowing = true
        apply(skeletonAdapter, skeletonLayoutAnimation)
    }

    fun hide() {
        // For example, show, hide, show, hide: the first hide uses the original controller, and
        // the second hide uses the skeleton fade-in.
        val layoutAnimation = if (firstRun) {
            firstRun = false
            originalLayoutAnimationController
        } else {
            skeletonLayoutAnimation
        }
        apply(originalAdapter, layoutAnimation)
        isShowing = false
    }
}
