/*
 * Models a text chat event: it forwards its id, type, status, author and neighbour flags to the
 * ChatEvent base and adds a message body and a previous-message line-item flag.
 */
package app.chat.events

import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

internal data class ChatEventUi(
    private val eventId: String,
    private val eventType: ChatEventType,
    private val eventStatus: ChatEventStatus,
    val body: String,
    private val createdAt: String,
    private val eventIsPreviousMessageFromSameAuthor: Boolean,
    private val eventIsNextMessageFromSameAuthor: Boolean,
    val isPreviousMessageLineItem:Boolean,
    private val eventAuthor: AuthorUi,
    private val eventIsUpdatingATypingMessage: Boolean
) : ChatEvent(
    eventId,
    eventType,
    eventStatus,
    eventAuthor,
    eventIsUpdatingATypingMessage,
    eventIsPreviousMessageFromSameAuthor,
    eventIsNextMessageFromSameAuthor
) {

    /**
     * Returns the same value the base exposes as isNextFromSameAuthor.
     */
    val isNextMessageFromSameAuthor
        get() = eventIsNextMessageFromSameAuthor
}
