package app.rating

import android.os.Parcelable
import app.chat.events.AuthorUi
import app.rating.RatingState.*
import com.melvinia.beacon.internal.presentation.extensions.isNotNullOrEmpty
import com.melvinia.beacon.ui.R
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * @param statusUpdate: status of the rating flow
 * @param assignedAgent: The [AuthorUi] representing the assigned agent
 * @param rating: The [RatingValue] the user selected for this rating flow or null if he hasn't yet
 * @param feedback: The feedback text the user added to this rating.
 * @param submitButtonEnabled: Indicates if the submit button is enabled.
 * @param remainingFeedbackChars: Number of remaining feedback chars.
 * @param hasReachedFeedbackMaxCountWarningThreshold: Indicates if the feedback max count warning
 * threshold has been reached.
 */
@Parcelize
internal data class ChatRatingViewState(
    val statusUpdate: RatingState = IDLE,
    val assignedAgent: AuthorUi? = null,
    val rating: RatingValue? = null,
    val feedback: String? = null,
    val submitButtonEnabled: Boolean = true,
    val remainingFeedbackChars: Int = 0,
    val hasReachedFeedbackMaxCountWarningThreshold: Boolean = false
) : Parcelable {

    /**
     * Derived values are not parceled. They are recomputed from the constructor fields after
     * restore.
     */
    @IgnoredOnParcel
    val ratingPending = statusUpdate != RATING_SKIPPED && statusUpdate != RATING_SENT

    /**
     * Sending needs a pending flow plus either non-empty feedback or a selected rating.
     */
    @IgnoredOnParcel
    val canSend = ratingPending && (feedback.isNotNullOrEmpty() || rating != null)

    /**
     * This is true only when the state is expanded and the warning threshold has been reached.
     */
    @IgnoredOnParcel
    val feedbackExpanded: Boolean =
        statusUpdate == ADDING_FEEDBACK_EXPANDED && hasReachedFeedbackMaxCountWarningThreshold

    @IgnoredOnParcel
    val counterColor = if (remainingFeedbackChars < 0) {
        R.color.hs_beacon_feedback_char_count_error_color
    } else {
        R.color.hs_beacon_feedback_char_count_warning_color
    }

    /**
     * Each value maps one-to-one to ChatRater.Rating when the rating is submitted.
     */
    enum class RatingValue {
        POSITIVE,
        NEUTRAL,
        NEGATIVE
    }
}
