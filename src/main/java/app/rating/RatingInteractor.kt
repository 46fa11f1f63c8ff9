/*
 * Reducer for the chat rating screen that turns user intents into new view states and one-off
 * events. Most intents copy the previous state with a new statusUpdate, rating or feedback counter
 * and post it. Sending also hands the rating and trimmed feedback to the chat rater inside
 * runAsync. Back press, discard confirmation and rating confirmation all end in a Close event
 * whose result depends only on whether statusUpdate is RATING_SKIPPED.
 */
package app.rating

import app.chat.ChatRater
import app.rating.ChatRatingIntent.*
import app.rating.ChatRatingResult.RatingSkippedOutput
import app.rating.ChatRatingResult.RatingSubmittedOutput
import app.rating.ChatRatingViewState.RatingValue.*
import app.rating.RatingState.*
import com.melvinia.common.mvi.MviCoroutineConfig
import com.melvinia.common.mvi.MviReducer
import timber.log.Timber

internal class RatingInteractor(
    config: MviCoroutineConfig,
    private val rateChatUseCase: ChatRater
) : MviReducer<ChatRatingIntent, ChatRatingViewState, ChatRatingEvent>(config) {

    override val reducerName: String
        get() = "ChatRatingReducer"

    override val initialState: ChatRatingViewState
        get() = ChatRatingViewState()

    /**
     * The when is exhaustive over the intents, so a new intent type must be handled here.
     */
    override fun reduce(
        action: ChatRatingIntent,
        previousState: ChatRatingViewState
    ) {
        when (action) {
            is CancelDiscardIntent -> {
                // Cancelling the discard dialog returns to the collapsed feedback step and keeps
                // the chosen rating and feedback.
                postState(
                    previousState.copy(
                        statusUpdate = ADDING_FEEDBACK_COLLAPSED
                    )
                )
            }
            is CancelRatingIntent -> {
                postState(
                    previousState.copy(
                        statusUpdate = RATING_SKIPPED
                    )
                )
            }
            is Rating -> {
                postState(
                    previousState.copy(
                        statusUpdate = RATING,
                        assignedAgent = action.assignedAgent
                    )
                )
            }
            is PositiveRatingIntent -> {
                // Picking any rating moves to the collapsed feedback step; each rating intent maps
                // to its matching RatingValue.
                postState(
                    previousState.copy(
                        statusUpdate = ADDING_FEEDBACK_COLLAPSED,
                        rating = POSITIVE
                    )
                )
            }
            is NeutralRatingIntent -> {
                postState(
                    previousState.copy(
                        statusUpdate = ADDING_FEEDBACK_COLLAPSED,
                        rating = NEUTRAL
                    )
                )
            }
            is NegativeRatingIntent -> {
                postState(
                    previousState.copy(
                        statusUpdate = ADDING_FEEDBACK_COLLAPSED,
                        rating = NEGATIVE
                    )
                )
            }
            is AddFeedbackIntent -> {
                postState(
                    previousState.copy(
                        statusUpdate = ADDING_FEEDBACK_EXPANDED
                    )
                )
            }
            is SendRating -> {
                submitRating(
                    previousState,
                    action.feedback
                )
            }
            RatingConfirmedIntent -> {
                // After a send the status is RATING_SENT, so this closes with
                // RatingSubmittedOutput.
                emitOutput(previousState)
            }
            BackPressedIntent -> {
                onBackPressed(previousState)
            }
            is ConfirmDiscardClickedIntent -> {
                skipRating(previousState)
            }
            is FeedbackTextChanged -> {
                updateFeedback(previousState, action.feedback)
            }
        }
    }

    override fun onRestoreViewState(viewState: ChatRatingViewState) {
        Timber.tag("RatingMotion").d("render: ${viewState.statusUpdate} | restoringState: true")
        // Only the in-progress statuses need the rating view shown again; IDLE and the two
        // finished statuses just get the state reposted.
        when (viewState.statusUpdate) {
            IDLE -> {
            }
            RATING, ADDING_FEEDBACK_COLLAPSED, ADDING_FEEDBACK_EXPANDED -> {
                // the rating view has to be shown again
                postEvent(ChatRatingEvent.ShowRatingView)
            }
            RATING_SKIPPED -> {
            }
            RATING_SENT -> {
            }
        }
        // The ShowRatingView event is posted before the restored state.
        postState(viewState)
    }

    private fun submitRating(
        state: ChatRatingViewState,
        feedback: String?
    ) {
        // Trimmed once so the text sent to the rater and the text kept in state match.
        val trimmedFeedback = feedback?.trim()
        runAsync {
            // Reads the rating from lastViewState, not from the state argument; requireNotNull
            // throws inside the async block if no rating was picked.
            val rating = requireNotNull(lastViewState.rating).let {
                when (it) {
                    POSITIVE -> ChatRater.Rating.POSITIVE
                    NEUTRAL -> ChatRater.Rating.NEUTRAL
                    NEGATIVE -> ChatRater.Rating.NEGATIVE
                }
            }
            // Null feedback is sent as an empty string.
            rateChatUseCase.rateChat(rating, trimmedFeedback.orEmpty())
        }

        // Marks the flow as sent, which makes ratingPending and canSend false.
        postState(state.copy(
            statusUpdate = RATING_SENT,
            feedback = trimmedFeedback
        ))
    }

    private fun emitOutput(state: ChatRatingViewState) {
        // Any status other than RATING_SKIPPED, including IDLE or an unsent rating, counts as
        // submitted.
        val output = if (state.statusUpdate == RATING_SKIPPED) {
            RatingSkippedOutput
        } else {
            RatingSubmittedOutput
        }
        postEvent(ChatRatingEvent.Close(output))
    }

    private fun onBackPressed(state: ChatRatingViewState) {
        // canSend needs a pending status plus a rating or feedback. A picked rating asks for
        // discard confirmation, while a sent rating closes at once as submitted.
        if (state.canSend) {
            postEvent(ChatRatingEvent.ShowDiscardDialog)
        } else {
            emitOutput(state)
        }
    }

    private fun skipRating(state: ChatRatingViewState) {
        // The skipped copy only selects the output; it is never posted as state.
        emitOutput(
            state.copy(
                statusUpdate = RATING_SKIPPED
            )
        )
    }

    private fun updateFeedback(
        state: ChatRatingViewState,
        feedback: String?
    ) {
        // Example: 485 trimmed chars leave 15, which shows the counter and keeps submit enabled;
        // 510 leave -10, which disables submit and switches counterColor to the error color.
        val trimmedFeedback = feedback?.trim().orEmpty()
        val remaining = MAX_CHARACTERS - trimmedFeedback.length
        val showRemainingChars = remaining <= MAX_CHARACTER_WARNING
        val submitButtonEnabled = remaining >= 0
        //if the main state changes from collapsed to expanded, or vice-versa
        if (state.feedbackExpanded == showRemainingChars) {
            //if the submit button changes state
            if (state.submitButtonEnabled == submitButtonEnabled) {
                //if the remaining count is shown and has changed
                if ((!showRemainingChars)
                    || state.remainingFeedbackChars == remaining) {
                    // Nothing is posted when the warning flag (as read through feedbackExpanded),
                    // the button state and, while the counter shows, the remaining count are all
                    // unchanged. A hidden counter ignores count changes.
                    return
                }
            }
        }

        // Only the counters and button state change here; the feedback text itself is stored only
        // on send.
        postState(
            state.copy(
                hasReachedFeedbackMaxCountWarningThreshold = showRemainingChars,
                submitButtonEnabled = submitButtonEnabled,
                remainingFeedbackChars = remaining
            )
        )
    }

    private companion object {
        /**
         * The limit applies to the trimmed text's String.length.
         */
        const val MAX_CHARACTERS = 500
        /**
         * The counter appears once 20 or fewer characters remain, including negative values.
         */
        const val MAX_CHARACTER_WARNING = 20
    }
}
