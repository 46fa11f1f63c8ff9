/*
 * Represents a chat attachment as a ChatEvent: the attachment id becomes the event id, the type is
 * fixed to attachment, and the typing-update flag is always false. The mime string decides isImage
 * and isGif, and the attachment status defaults to Finished.
 */
package app.chat.events

import android.net.Uri
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.presentation.extensions.isGif
import com.melvinia.beacon.internal.presentation.extensions.isImage

internal data class ChatMediaUi(
    val attachmentId: String,
    val eventId: String,
    private val mediaStatus: ChatEventStatus,
    private val attachmentAuthorUi: AuthorUi,
    val name: String,
    val url: String,
    private val size: Long,
    private val mime: String,
    private val thumbnail_url: String?,
    private val isPreviousMessageFromSameAuthor: Boolean = false,
    val isNextMessageFromSameAuthor: Boolean = false,
    val localUri: Uri?,
    val attachmentStatus: ChatAttachmentStatus = ChatAttachmentStatus.Finished,
    val isFromUnfurling: Boolean
) : ChatEvent(
    attachmentId,
    ChatEventType.attachment,
    mediaStatus,
    attachmentAuthorUi,
    false,
    isPreviousMessageFromSameAuthor,
    isNextMessageFromSameAuthor
) {

    val isImage: Boolean
        get() = mime.isImage()

    val isGif: Boolean
        get() = mime.isGif()

    /**
     * Adds two conditions to the base check: the other item must also be a ChatMediaUi and have
     * the same attachment status, so an upload moving from one status to another makes the two
     * items differ.
     */
    override fun isSameAs(other: ChatEvent): Boolean {
        val isSameEvent = super.isSameAs(other)
        val isChatMedia = other is ChatMediaUi
        val isAttachmentBeingUploadedChanged =
            isChatMedia && this.attachmentStatus == other.attachmentStatus
        return (isSameEvent && isChatMedia) && isAttachmentBeingUploadedChanged
    }
}
