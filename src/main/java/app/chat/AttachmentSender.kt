/*
 * Turns a locally picked file into an outgoing chat message and queues it for upload.
 * sendAttachment describes the file as an attachment, makes it the only attachment of a message
 * event by the current customer, and hands that event to the event repository with status
 * TO_UPLOAD. The attachment and the event each get their own generated id.
 */
package app.chat

import android.net.Uri
import chat.ChatEventRepository
import chat.ChatIdGenerator
import chat.ChatRepository
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentApi
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.data.remote.chat.ThumbnailUrl
import documentfile.DocumentFileCompat

internal class AttachmentSender(
    private val chatIdGenerator: ChatIdGenerator,
    private val chatEventRepository: ChatEventRepository,
    private val chatRepository: ChatRepository,
    private val chatErrorHandler: ChatErrorHandler,
) {

    suspend fun sendAttachment(chatAttachmentUri: Uri, chatAttachmentFile: DocumentFileCompat) {
        val chatAttachmentApi = buildAttachmentApi(chatAttachmentUri, chatAttachmentFile)
        val chatEventApi = toEventApi(chatAttachmentApi)
        markEventToUpload(chatEventApi)
    }

    /**
     * The url is left empty, so at this point the content is referenced only through localUri, the
     * Uri passed in. Name, size and mime come from the file.
     */
    private fun buildAttachmentApi(uri: Uri, file: DocumentFileCompat): ChatAttachmentApi =
        ChatAttachmentApi(
            id = chatIdGenerator.generateId(),
            name = file.name,
            url = "",
            size = file.length,
            mime = file.type,
            thumbnailUrl = ThumbnailUrl(),
            localUri = uri
        )

    /**
     * The body is empty, so the message carries only the attachment.
     */
    private suspend fun toEventApi(attachmentApi: ChatAttachmentApi): ChatEventApi =
        ChatEventApi(
            id = chatIdGenerator.generateId(),
            type = ChatEventType.message,
            body = "",
            author = chatRepository.getCustomerApi(),
            attachments = listOf(attachmentApi)
        )

    private suspend fun markEventToUpload(chatEventApi: ChatEventApi) {
        try {
            chatEventRepository.storeAndUpload(chatEventApi, ChatEventStatus.TO_UPLOAD)
        } catch (throwable: Throwable) {
            // A failure while storing or uploading is not rethrown. It goes to
            // handleChatMissingOrIgnore, so sendAttachment returns normally.
            chatErrorHandler.handleChatMissingOrIgnore(throwable)
        }
    }
}
