/*
 * Lists the actions the rating reducer handles, and being sealed, its when must cover each one.
 * Data intents carry the agent or feedback text, while objects are plain signals.
 */
package app.rating

import app.chat.events.AuthorUi

internal sealed class ChatRatingIntent {

    /**
     * Object intents log as their simple class name. Data subclasses generate their own toString,
     * which includes their fields.
     */
    override fun toString(): String {
        return javaClass.simpleName
    }

    /**
     * This only updates the counter, the warning and the submit button, and the text itself is not
     * stored.
     */
    data class FeedbackTextChanged(val feedback: String?) : ChatRatingIntent()

    /**
     * Feedback is trimmed before it is sent and stored.
     */
    data class SendRating(val feedback: String?) : ChatRatingIntent()

    data class Rating(val assignedAgent: AuthorUi) : ChatRatingIntent()

    object PositiveRatingIntent : ChatRatingIntent()

    object NeutralRatingIntent : ChatRatingIntent()

    object NegativeRatingIntent : ChatRatingIntent()

    object AddFeedbackIntent : ChatRatingIntent()

    object BackPressedIntent : ChatRatingIntent()

    object RatingConfirmedIntent : ChatRatingIntent()

    object CancelDiscardIntent : ChatRatingIntent()

    object CancelRatingIntent : ChatRatingIntent()

    object ConfirmDiscardClickedIntent : ChatRatingIntent()
}
