/*
 * Final outcome carried by the close event: the rating was submitted or skipped.
 */
package app.rating

internal sealed class ChatRatingResult {

    object RatingSubmittedOutput : ChatRatingResult()

    object RatingSkippedOutput : ChatRatingResult()
}
