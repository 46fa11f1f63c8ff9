/*
 * Shows a helpful/not-helpful rating bar whose two buttons each drive a Lottie animation through a
 * press-and-hold gesture, then swaps to a thanks message or a feedback dialog. Each button's
 * RatingTouchListener turns touch events into calls on its RatingAnimation, which reports start,
 * release and completion back to this view through callbacks set in init. Those callbacks fade the
 * button, show the dialog after a negative rating, or finish a dismissal that was deferred while
 * an animation ran. bind must run before any rating completes, because docsOnly and clickHandlers
 * throw if read unset; reset cancels all running animations and restores visibility and alpha.
 */
package com.melvinia.beacon.internal.presentation.ui.article.rating

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import androidx.constraintlayout.widget.ConstraintLayout
import app.beacon.attachments.BeaconStrings
import app.beacon.binding.ArticleRatingBarBinding
import app.di.BeaconKoinComponent
import app.rating.RatingDialog
import app.ui.extensions.animateFadeIn
import app.ui.extensions.animateFadeOut
import app.ui.extensions.crossFade
import app.ui.extensions.makeGone
import app.ui.extensions.makeVisible
import app.ui.extensions.resetAlpha
import app.ui.extensions.setDebouncedClickListener
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.melvinia.beacon.ui.R
import com.melvinia.common.extensions.layoutInflater
import org.koin.core.component.inject
import kotlin.math.abs
import kotlin.math.round
import kotlin.properties.Delegates

@SuppressLint("ClickableViewAccessibility")
internal class ArticleRatingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), BeaconKoinComponent {

    /**
     * Wraps one LottieAnimationView and turns its frame updates into three callbacks: start,
     * release partway through, and full completion going forward.
     */
    private class RatingAnimation(
        private val lottieAnimationView: LottieAnimationView
    ) {
        /**
         * The callbacks default to no-ops, so the listener registered in init can fire before any
         * setter has run.
         */
        private var onStartCallback: () -> Unit = ::ignoreStart
        private var onProgressCallback: (Float) -> Unit = ::ignoreProgress
        private var onEndCallback: () -> Unit = ::ignoreEnd
        private var pressed = false
        /**
         * Makes the release callback fire at most once per run; it is cleared again when a run
         * starts at fraction 0.
         */
        private var hasTriggered = false

        private fun ignoreStart() {}

        private fun ignoreProgress(@Suppress("UNUSED_PARAMETER") progress: Float) {}

        private fun ignoreEnd() {}

        /**
         * Runs on every frame, and the first matching branch wins, so a frame at fraction 0 or 1
         * never reaches the pressed or reversing checks.
         */
        private fun onAnimatorUpdate(valueAnimator: ValueAnimator) {
            // Progress rounded to two decimals so it can be compared with the range start
            val roundedProgress = round(progress * 100.0f) / 100.0f
            val animationProgress = valueAnimator.animatedFraction
            when {
                animationProgress == 0.0F -> {
                    hasTriggered = false
                    onStartCallback()
                }
                // Fraction 1 is also reached when a reverse run ends, so isComplete limits the end
                // callback to a forward run that reached progress 1.
                animationProgress == 1.0f -> if (isComplete) onEndCallback()
                // While held, reaching 0.4 after playForward switches to the endless bounce
                // between 0.4 and 0.55.
                pressed -> if (roundedProgress == positiveProgressRange.start) loopPositiveRange()
                // A finger lifted early or dragged away starts playReverse, and on the first
                // reversed frame the caller gets the scaled progress to time the button's fade
                // back in.
                isReversing && !hasTriggered -> {
                    hasTriggered = true
                    onProgressCallback(normalizedProgress)
                }
            }
        }

        init {
            lottieAnimationView.addAnimatorUpdateListener(::onAnimatorUpdate)
        }

        fun setOnStart(callback: () -> Unit) {
            onStartCallback = callback
        }

        fun setOnProgress(callback: (Float) -> Unit) {
            onProgressCallback = callback
        }

        fun setOnEnd(callback: () -> Unit) {
            onEndCallback = callback
        }

        val progress: Float
            get() = lottieAnimationView.progress

        /**
         * This scales progress against the range start, 0.4. For example, releasing at progress
         * 0.2 gives 0.5, so the button fades back in over half of revertAnimInDuration.
         */
        val normalizedProgress: Float
            get() = progress / positiveProgressRange.start

        val isReversing: Boolean
            get() = lottieAnimationView.speed < 0

        fun setPressed(value: Boolean) {
            pressed = value
        }

        /**
         * Plays once from the start up to the range start, where onAnimatorUpdate hands over to
         * loopPositiveRange if the button is still held.
         */
        fun playForward() {
            with(lottieAnimationView) {
                repeatCount = 0
                speed = 1.0F
                setMinAndMaxProgress(0.0F, positiveProgressRange.start)
                playAnimation()
            }
        }

        // Keeps bouncing inside the range while the button is still held
        fun loopPositiveRange() {
            // Updates keep arriving while the loop runs, so the INFINITE check stops playAnimation
            // from restarting on every frame. Once released, pressed is false and nothing loops.
            if (!pressed || lottieAnimationView.repeatCount == LottieDrawable.INFINITE) return

            with(lottieAnimationView) {
                repeatMode = LottieDrawable.REVERSE
                repeatCount = LottieDrawable.INFINITE
                speed = 1.0F
                setMinAndMaxProgress(
                    positiveProgressRange.start,
                    positiveProgressRange.endInclusive
                )
                playAnimation()
            }
        }

        /**
         * A negative speed runs from the current frame back to 0, so the reverse covers only the
         * part that already played.
         */
        fun playReverse() {
            with(lottieAnimationView) {
                repeatCount = 0
                speed = -1.0F
                setMinAndMaxProgress(0.0F, lottieAnimationView.progress)
                playAnimation()
            }
        }

        /**
         * Finishes from the current frame to the end; a quick tap still at progress 0 therefore
         * plays the whole animation.
         */
        fun playToEnd() {
            with(lottieAnimationView) {
                repeatCount = 0
                speed = 1.0F
                setMinAndMaxProgress(lottieAnimationView.progress, 1.0F)
                playAnimation()
            }
        }

        val isComplete: Boolean
            get() = isReversing.not() && lottieAnimationView.progress == 1.0F

        companion object {
            private val positiveProgressRange = 0.4f..0.55f
        }
    }

    /**
     * Converts raw touches on a rating button into the hold, release and cancel steps of its
     * RatingAnimation.
     */
    private class RatingTouchListener(private val animation: RatingAnimation) : View.OnTouchListener {
        private val handler = Handler()

        /**
         * Mirrors every change into the animation, so a release stops the loop check in
         * loopPositiveRange on the next frame.
         */
        private var isPressed = false
            set(value) {
                field = value
                animation.setPressed(value)
            }

        /**
         * Stays true from the down event until the finger drags too far or the gesture is
         * cancelled; only then does a release count as a rating.
         */
        private var isHolding = false

        /**
         * Set only once the 400 ms delay has started forward play; cancelHold reverses only in
         * that case, since otherwise nothing has played.
         */
        private var isLongPressed = false

        private var downX = 0F

        private var downY = 0F

        private fun cancelHold() {
            isHolding = false
            isPressed = false

            if (isLongPressed) {
                isLongPressed = false
                animation.playReverse()
            }
        }

        /**
         * Returns true for every event so the button keeps receiving the whole gesture; the click
         * is raised by hand through performClick.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    downY = event.y
                    isPressed = true
                    isHolding = true
                    // The forward play starts only if the finger is still down after 400 ms; the
                    // wait of an earlier press is dropped.
                    handler.removeCallbacksAndMessages(null)
                    handler.postDelayed({
                        if (isPressed) {
                            isLongPressed = true
                            animation.playForward()
                        }
                    }, 400)
                }
                MotionEvent.ACTION_UP -> {
                    isPressed = false

                    // A release after a drag-out or cancel does nothing here, because the reverse
                    // was already started by cancelHold.
                    if (isHolding) {
                        animation.playToEnd()
                        v.performClick()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // Movement is measured in the view's pixel coordinates from the down point;
                    // for example, a drag of 120 on either axis cancels, while 99 on both does
                    // not.
                    val allowedMove = 100
                    val deltaX = abs(event.x - downX)
                    val deltaY = abs(event.y - downY)

                    if (deltaX >= allowedMove || deltaY >= allowedMove) {
                        cancelHold()
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    cancelHold()
                }
            }

            return true
        }
    }

    private val stringResolver by inject<BeaconStrings>()

    private val binding: ArticleRatingBarBinding = ArticleRatingBarBinding
        .inflate(layoutInflater, this, true)

    private var docsOnly by Delegates.notNull<Boolean>()
    private lateinit var clickHandlers: RatingViewClicks
    /**
     * Set when a dismissal is asked for during an animation, so the positive animation's end
     * callback runs the fade-out instead.
     */
    private var dismissPending = false
    /**
     * The fade-out animators are kept so reset can cancel them before restoring the buttons.
     */
    private var positiveAnimator: ViewPropertyAnimator? = null
    private var negativeAnimator: ViewPropertyAnimator? = null
    private var onDismissFinished: (() -> Unit)? = null

    private val thanksFeedbackAnimOutDelay by lazy {
        resources.getInteger(R.integer.hs_beacon_rating_feedback_thanks_delay_out).toLong()
    }

    private val thanksFeedbackAnimOutDuration by lazy {
        resources.getInteger(R.integer.hs_beacon_rating_feedback_thanks_duration_out).toLong()
    }

    private val thanksFeedbackAnimInDelay by lazy {
        resources.getInteger(R.integer.hs_beacon_rating_feedback_thanks_delay_in).toLong()
    }

    private val revertAnimInDuration by lazy {
        resources.getInteger(R.integer.hs_beacon_rating_revert_duration_in).toLong()
    }

    /**
     * Both animations fade their button out on start and back in on an early release, but they
     * differ at the end: positive may finish a pending dismissal, negative opens the feedback
     * dialog.
     */
    init {

        val positiveRatingAnimation = RatingAnimation(binding.positiveLottieRatingAnimation).apply {
            setOnStart {
                positiveAnimator = binding
                    .btnPositiveRating
                    .animateFadeOut()
            }
            setOnProgress { animationProgress ->
                binding.btnPositiveRating.animateFadeIn(
                    animateTimeDuration = (revertAnimInDuration * animationProgress).toLong()
                )
            }
            setOnEnd {
                if (dismissPending) {
                    animateThanksFeedbackOut(onDismissFinished)
                }
            }
        }
        val negativeRatingAnimation = RatingAnimation(binding.negativeLottieRatingAnimation).apply {
            setOnStart {
                negativeAnimator = binding
                    .btnNegativeRating
                    .animateFadeOut()
            }
            setOnProgress { animationProgress ->
                binding.btnNegativeRating.animateFadeIn(
                    animateTimeDuration = (revertAnimInDuration * animationProgress).toLong()
                )
            }
            setOnEnd {
                showFeedbackDialog()
            }
        }

        binding.btnPositiveRating.setOnTouchListener(RatingTouchListener(positiveRatingAnimation))
        binding.btnNegativeRating.setOnTouchListener(RatingTouchListener(negativeRatingAnimation))
    }

    private fun updateText() {
        binding.ratingBarText.text = stringResolver.getEscalationQuestionFeedback()
        binding.escalationFeedbackThanks.feedbackText.text = stringResolver.getEscalationThanksFeedback()
    }

    private fun animateThanksFeedbackOut(onDismissFinished: (() -> Unit)?) {
        animateFadeOut(
            animateTimeDuration = thanksFeedbackAnimOutDuration,
            startDelay = thanksFeedbackAnimOutDelay,
            onAnimationComplete = onDismissFinished
        )
    }

    /**
     * In docs-only mode nothing happens; otherwise the dialog opens and this bar is hidden both at
     * once and again when the dialog is dismissed.
     */
    private fun showFeedbackDialog() {
        if (!docsOnly) {
            RatingDialog(context).showWithCallbacks(
                onSearchClick = clickHandlers.onSearchClick,
                onTalkClick = clickHandlers.onTalkClick,
                onDismiss = { makeGone() }
            )
            makeGone()
        }
    }

    /**
     * True while either Lottie view plays, including the endless loop while a button is held.
     */
    private val isAnimating: Boolean
        get() = binding.positiveLottieRatingAnimation.isAnimating ||
            binding.negativeLottieRatingAnimation.isAnimating

    override fun onFinishInflate() {
        super.onFinishInflate()
        updateText()
    }

    /**
     * Touches on the animation area are passed to the given container and always consumed, so they
     * never reach views below it.
     */
    fun setTouchForwardingContainer(container: ViewGroup) {
        binding.animationSpace.setOnTouchListener { _, event ->
            container.onTouchEvent(event)
            true
        }
    }

    /**
     * Dismiss state is cleared and reset runs before new listeners are set, so a previous
     * binding's animations or pending callback cannot act on the new one.
     */
    fun bind(docsOnly: Boolean, clickHandlers: RatingViewClicks) {
        this.docsOnly = docsOnly
        this.clickHandlers = clickHandlers
        this.dismissPending = false
        reset()

        binding.btnPositiveRating.setDebouncedClickListener {
            clickHandlers.positiveClick.invoke(it)
        }
        binding.btnNegativeRating.setDebouncedClickListener {
            clickHandlers.negativeClick.invoke(it)
        }
        makeVisible()
    }

    /**
     * Fades the thanks message in over the rating content after the resource delay, and returns
     * this view for chaining.
     */
    fun showThanksFeedback(): ArticleRatingView = apply {
        binding.escalationFeedbackThanks.root.crossFade(
            binding.ratingViewContent,
            true,
            startDelay = thanksFeedbackAnimInDelay
        )
    }

    /**
     * With no animation running, the fade-out starts now; otherwise the callback is stored for the
     * positive end callback to use.
     */
    fun dismissThanksFeedback(onDismissFinished: () -> Unit) {
        if (isAnimating) {
            dismissPending = true
            this.onDismissFinished = onDismissFinished
        } else {
            animateThanksFeedbackOut(onDismissFinished)
        }
    }

    /**
     * Animations are cancelled before visibility and alpha are restored, so a running fade cannot
     * change alpha after the reset.
     */
    fun reset() {
        onDismissFinished = null
        with(binding) {
            positiveLottieRatingAnimation.cancelAnimation()
            negativeLottieRatingAnimation.cancelAnimation()
            negativeAnimator?.cancel()
            positiveAnimator?.cancel()

            ratingViewContent.makeVisible()
            btnPositiveRating.makeVisible()
            btnNegativeRating.makeVisible()
            escalationFeedbackThanks.root.makeGone()
        }

        this.resetAlpha()
        binding.ratingViewContent.resetAlpha()
        binding.escalationFeedbackThanks.root.resetAlpha()
    }

    /**
     * Handlers supplied through bind; the first two fire on debounced clicks, the last two are
     * passed to the feedback dialog.
     */
    data class RatingViewClicks(
        val positiveClick: (View) -> Unit,
        val negativeClick: (View) -> Unit,
        val onSearchClick: (View) -> Unit,
        val onTalkClick: (View) -> Unit
    )
}
