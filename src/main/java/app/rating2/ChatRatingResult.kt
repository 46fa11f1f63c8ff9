package app.rating2

/**
 * The result reported when the rating screen closes.
 */
internal sealed class ChatRatingResult {

    object RatingSubmittedOutput : ChatRatingResult()

    object RatingSkippedOutput : ChatRatingResult()
}
