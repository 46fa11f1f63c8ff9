/*
 * Animates RecyclerView item changes: added and changed holders that implement
 * CardStackViewAnimatorHelper and report shouldAnimate slide up from below, while removes, moves
 * and every other holder finish at once. slideIn starts each animation immediately rather than
 * queuing it, so runPendingAnimations and the end methods have nothing to do. The running counter
 * is raised in onAnimationStart and lowered in onAnimationEnd, and it is what isRunning reports.
 */
package com.melvinia.beacon.internal.presentation.common.widget.stack

import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

internal class CardStackItemAnimator : SimpleItemAnimator() {

    /**
     * The slide-ins started and not yet ended; several holders can slide in at once.
     */
    private var running = 0
    /**
     * Moves a view from one full own height below up to its laid-out position over 300 ms. Each
     * read builds a new animation, so every holder gets its own listener.
     */
    private val slideInAnimation
        get() = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            1f,
            Animation.RELATIVE_TO_SELF,
            0f
        )
            .apply {
                duration = 300
            }

    override fun animateAdd(holder: RecyclerView.ViewHolder?): Boolean {
        return slideIn(holder) {
            dispatchAddFinished(holder)
        }
    }

    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder?,
        newHolder: RecyclerView.ViewHolder?,
        fromLeft: Int,
        fromTop: Int,
        toLeft: Int,
        toTop: Int
    ): Boolean {
        return slideIn(newHolder) {
            // Both holders are reported finished only once the new holder's slide-in ends, or at
            // once if it does not animate.
            dispatchChangeFinished(oldHolder, true)
            dispatchChangeFinished(newHolder, false)
        }
    }

    override fun runPendingAnimations() {}

    override fun endAnimation(item: RecyclerView.ViewHolder) {}

    override fun endAnimations() {}

    override fun isRunning(): Boolean {
        return running > 0
    }

    private fun slideIn(
        holder: RecyclerView.ViewHolder?,
        dispatchFinishEvent: () -> Unit
    ): Boolean {
        return if (holder is CardStackViewAnimatorHelper && holder.shouldAnimate()) {
            val view = holder.itemView
            val slideIn = slideInAnimation
            slideIn.setAnimationListener(object : Animation.AnimationListener {

                override fun onAnimationStart(animation: Animation?) {
                    // Counted in the start callback rather than at startAnimation, so isRunning
                    // can report false between the two.
                    running++
                }

                override fun onAnimationEnd(animation: Animation?) {
                    running--
                    dispatchFinishEvent()
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })
            view.startAnimation(slideIn)
            true
        } else {
            // Returning false tells RecyclerView no animation was scheduled; the finish event has
            // already been dispatched.
            dispatchFinishEvent()
            false
        }
    }

    override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean {
        return true
    }

    override fun canReuseUpdatedViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        payloads: MutableList<Any>
    ): Boolean {
        // A non-empty payload list always keeps the existing holder for the change; otherwise the
        // superclass decides.
        return payloads.isNotEmpty() || super.canReuseUpdatedViewHolder(viewHolder, payloads)
    }

    /**
     * Removes, like moves below, jump straight to their end state without animating.
     */
    override fun animateRemove(holder: RecyclerView.ViewHolder?): Boolean {
        dispatchRemoveFinished(holder)
        return false
    }

    override fun animateMove(
        holder: RecyclerView.ViewHolder?,
        fromX: Int,
        fromY: Int,
        toX: Int,
        toY: Int
    ): Boolean {
        dispatchMoveFinished(holder)
        return false
    }
}
