package attachment

import app.beacon.attachments.AttachmentUploader
import beacon.api.ApiClient
import com.melvinia.beacon.internal.domain.model.BeaconAttachment
import java.io.File

internal class AttachmentBodyFetcher(
    private val apiClient: ApiClient,
    private val attachmentHelper: AttachmentUploader
) {

    /**
     * Fetches the body of an [attachment] for the given [conversationId] and saves it into a
     * file. This file is then returned to the caller.
     *
     * @param conversationId The identifier of the conversation the attachment belongs to.
     * @param attachment The attachment whose id and filename are used.
     * @return The saved file, if any.
     */
    suspend fun fetchBody(conversationId: String, attachment: BeaconAttachment): File? {
        // The body is looked up by conversation and attachment id rather than by URL.
        val body = apiClient.downloadThreadAttachment(
            conversationId = conversationId,
            attachmentId = attachment.id
        )
        // The saved file is named after attachment.filename. A null from the helper is returned
        // unchanged.
        return attachmentHelper.saveResponseToFile(
            filename = attachment.filename,
            body = body
        )
    }
}
