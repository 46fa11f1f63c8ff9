/*
 * General View helpers: dp/px conversion, a brightness test for colours, visibility switches, fade
 * and cross-fade animations, keyboard control, debounced clicks and margins. makeVisible also sets
 * alpha back to 1, and the fades call it when they end. Each fade leaves a definite visibility
 * whether it finishes or is cancelled, because its end and cancel callbacks do the same thing.
 */
package app.ui.extensions

import app.beacon.attachments.ActionThrottle

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.inputmethod.InputMethodManager

import com.google.android.material.snackbar.Snackbar

/**
 * Uses system density, truncating. At density 2.75, 10 dp → 27.5 → 27 px.
 */
internal fun Int.dpToPx(): Int {
    return (this * Resources.getSystem().displayMetrics.density).toInt()
}

/**
 * Also truncates, so round trips can drift. At 2.75, 27 px → 9.8 → 9 dp.
 */
internal fun Int.pxToDp(): Int {
    return (this / Resources.getSystem().displayMetrics.density).toInt()
}

/**
 * Alpha is ignored. The sum is divided by the weights' own sum (790), so brightness stays within
 * 0–255.
 */
internal fun Int.isLightColor() : Boolean {
    // Only the colour channels, each 0–255, are read.
    val R = Color.red(this)
    val G = Color.green(this)
    // More examples: pure green gives 255×522/790 ≈ 168.5, which rounds to 168 (light). Pure blue
    // gives ≈ 15.8, which rounds to 16 (dark). So the threshold of 138 makes green light and blue
    // dark.
    val B = Color.blue(this)

    // Weighted sum of the channels, rounded to the nearest integer
    val brightness = Math.rint((R * 219.0 + G * 522.0 + B * 49.0) / 790.0)

    // White gives 255 (light). Grey 170 gives 170 (light). Pure red gives 71 (dark).
    return brightness >= 138.0
}

internal fun View.setVisibleOrGone(visible : Boolean) {
    if (visible) makeVisible() else makeGone()
}

/**
 * Alpha is reset so a view left at 0 by a fade still shows.
 */
internal fun View.makeVisible() {
    this.visibility = View.VISIBLE
    this.resetAlpha()
}

internal fun View.resetAlpha() {
    this.alpha = 1f
}

internal fun View.makeInvisible() {
    this.visibility = View.INVISIBLE
}

internal fun View.makeGone() {
    this.visibility = View.GONE
}

/**
 * With visible false the view is hidden at once, with no animation.
 */
internal fun View.animateFadeIn(
    visible : Boolean = true,
    animateTimeDuration: Long? = null,
    startDelay: Long = 0,
    translationY: Float = 0f
) {
    if (visible) {
        // The default duration is the system's short animation time.
        val animationDuration = animateTimeDuration
            ?: context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

        // The view starts fully transparent but VISIBLE, so the fade has something to reveal.
        alpha = 0f
        visibility = View.VISIBLE
        // Shifts the view down first; the animation below moves it back up by the same amount,
        // ending at its original position.
        if (translationY != 0f) {
            // For example, with translationY 20 the view first moves 20 px down, and
            // translationYBy(-20) brings it back, so it rises into place while fading in.
            y += translationY
        }

        animate()
            .alpha(1f)
            .setStartDelay(startDelay)
            .translationYBy(translationY * -1)
            .setDuration(animationDuration)
            .setListener(null)
            .setListener(object : AnimatorListenerAdapter() {
                // End and cancel both force full visibility, so an interrupted fade never leaves
                // the view transparent.
                override fun onAnimationEnd(animation: Animator) {
                    // makeVisible also forces alpha to 1, so a fade cut short by cancel still ends
                    // fully opaque.
                    makeVisible()
                }

                override fun onAnimationCancel(animation: Animator) {
                    makeVisible()
                }
            })
    } else {
        makeGone()
    }
}

internal fun View.animateFadeOut(
    animateTimeDuration: Long? = null,
    startDelay: Long = 0,
    retainVisible: Boolean = false,
    onAnimationComplete: (() -> Unit)? = null,
) : ViewPropertyAnimator? {
    val animationDuration = animateTimeDuration
        ?: context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

    // An already GONE view is not animated, and onAnimationComplete is not called.
    if (visibility == View.GONE)
        return null

    // Alpha is set to 1 first, so a view that is already half faded jumps to full opacity before
    // fading out.
    alpha = 1f

    // The callback runs before the visibility change. retainVisible keeps the layout space by
    // using INVISIBLE.
    val doOnAnimationEnd = {
        onAnimationComplete?.invoke()
        if (retainVisible) this.makeInvisible()
        else this.makeGone()
    }

    // The animator is returned so callers can chain onto it or cancel it; a cancel still runs the
    // end action.
    return this
        .animate()
        .setStartDelay(startDelay)
        .alpha(0f)
        .setDuration(animationDuration)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                doOnAnimationEnd()
            }

            override fun onAnimationCancel(animation: Animator) {
                doOnAnimationEnd()
            }
        })
}

/**
 * This view fades in while hiding fades out, with the same delay and the system's short duration,
 * so the two cross over.
 */
internal fun View.crossFade(hiding: View, retainOtherVisible: Boolean, startDelay: Long) {
    val shortAnimationDuration = context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

    // Set the content view to 0% opacity but visible, so that it is visible
    // (but fully transparent) during the animation
    alpha = 0f
    // The incoming view gets no end listener, because it is already VISIBLE and only its alpha
    // changes.
    visibility = View.VISIBLE

    // setListener(null) drops any listener left by an earlier fade on this view, so a pending hide
    // cannot fire after this fade-in.
    animate()
        .alpha(1f)
        .setStartDelay(startDelay)
        .setDuration(shortAnimationDuration)
        .setListener(null)

    // retainOtherVisible chooses INVISIBLE, which keeps the view's layout space, over GONE, which
    // frees it.
    val doOnAnimationEnd: () -> Unit = {
        if (retainOtherVisible) {
            hiding.makeInvisible()
        } else {
            hiding.makeGone()
        }
    }

    // Animate the hiding view to 0% opacity and after that hide it
    hiding.animate()
        .alpha(0f)
        .setStartDelay(startDelay)
        .setDuration(shortAnimationDuration)
        .setListener(object : AnimatorListenerAdapter() {
            // Cancel runs the same hide, so an interrupted cross-fade never leaves hiding half
            // transparent.
            override fun onAnimationEnd(animation: Animator) {
                doOnAnimationEnd()
            }

            override fun onAnimationCancel(animation: Animator) {
                doOnAnimationEnd()
            }
        })
}

internal fun View.showSnackbar(message: String, length: Int = Snackbar.LENGTH_LONG) {
    Snackbar.make(this, message, length).show()
}

internal fun View.showKeyboard() {
    val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The request is for this view, so it is the view that will receive the typed input.
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

internal fun View.hideKeyboard() {
    val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The view's window token is used, so the view has to be attached to a window.
    imm.hideSoftInputFromWindow(this.windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)
}

internal fun View.setDebouncedClickListener(
    delayMillis: Long = 1000,
    action: (v: View) -> Unit
) {
    // One guard per call, shared by every click on this listener. Setting a new listener starts a
    // fresh guard.
    val guard = ActionThrottle(delayMillis)
    // The action receives this view rather than the clicked argument; they are the same view.
    setOnClickListener { guard.runIfIntervalElapsed { action(this) } }
}

internal fun View.setMargins(
    marginStart: Int? = null,
    marginTop: Int? = null,
    marginEnd: Int? = null,
    marginBottom: Int? = null
) {
    // Values are dp. Null leaves a margin unchanged. Start and end map to left and right, with no
    // RTL mirroring.
    if (this.layoutParams is ViewGroup.MarginLayoutParams) {
        // The existing params object is edited in place. For example, marginTop 8 at density 2.75
        // becomes 22 px.
        val params = this.layoutParams as ViewGroup.MarginLayoutParams
        marginStart?.let { params.leftMargin = it.dpToPx() }
        marginTop?.let { params.topMargin = it.dpToPx() }
        marginEnd?.let { params.rightMargin = it.dpToPx() }
        marginBottom?.let { params.bottomMargin = it.dpToPx() }
    }
}
