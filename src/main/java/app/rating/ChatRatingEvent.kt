/*
 * One-off events the rating reducer posts: reshow the view, confirm a discard, or close.
 */
package app.rating

internal sealed class ChatRatingEvent {

    override fun toString(): String {
        return javaClass.simpleName
    }

    object ShowRatingView : ChatRatingEvent()

    object ShowDiscardDialog : ChatRatingEvent()

    data class Close(val output: ChatRatingResult) : ChatRatingEvent()
}
