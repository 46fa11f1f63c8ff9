/*
 * Wraps an unfurled link preview as a ChatEvent of type unfurledMedia; it always marks itself as
 * previous-from-same-author, leaves the other neighbour and typing flags false, and exposes only
 * title and description publicly.
 */
package app.chat.events

import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

internal data class ChatUnfurledMediaUi(
    private val unfurledMediaId: String,
    private val unfurledMediaStatus: ChatEventStatus,
    private val unfurledMediaAuthorUi: AuthorUi,
    private val url: String,
    private val unfurlMediaType: String,
    val title: String,
    val description: String,
    private val thumbnailUrl: String,
    private val mime: String,
    private val html: String
) : ChatEvent(
    unfurledMediaId,
    ChatEventType.unfurledMedia,
    unfurledMediaStatus,
    unfurledMediaAuthorUi,
    isPreviousFromSameAuthor = true
)
