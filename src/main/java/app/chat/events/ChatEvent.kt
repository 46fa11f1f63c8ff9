/*
 * Defines the shared base of chat list items: private id, type, status and author behind read-only
 * accessors, plus neighbour flags for grouping. Subclasses pass these through their constructors.
 */
package app.chat.events

import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import java.io.Serializable

internal abstract class ChatEvent(
    private val eventId: String,
    private val eventType: ChatEventType,
    private val eventStatus: ChatEventStatus,
    private val eventAuthor: AuthorUi,
    val isUpdatingTypingMessage: Boolean = false,
    val isPreviousFromSameAuthor: Boolean = false,
    val isNextFromSameAuthor: Boolean = false
) : Serializable {

    val id
        get() = eventId
    val type
        get() = eventType
    val status
        get() = eventStatus
    val isTypingMessage
        get() = eventType == ChatEventType.isTypingMessage
    val author
        get() = eventAuthor

    /**
     * Equal only when id, status, author id and the next-from-same-author flag all match; type,
     * the previous flag and the typing flag are not compared.
     */
    open fun isSameAs(other: ChatEvent): Boolean {
        val isSameId = this.eventId == other.eventId
        val isSameEventStatus = this.status == other.status
        val isSameEventAuthor = this.eventAuthor.id == other.eventAuthor.id
        val nextIsTheSame = other.isNextFromSameAuthor == this.isNextFromSameAuthor
        return (isSameId && isSameEventStatus && isSameEventAuthor) && nextIsTheSame
    }
}
