/*
 * Uploads attachments one after another through ApiClient and returns the id each upload gives
 * back, in list order.
 */
package app.messaging

import app.empty.Attachment
import beacon.api.ApiClient

/**
 * from a [List] of [Attachment]s obtains a
 * List of String matching each result ID to the attachment
 */
internal class UploadAttachmentsUseCase(private val apiClient: ApiClient) {

    /**
     * Ids come back in the same order as the attachments.
     */
    suspend fun uploadAttachments(attachments: List<Attachment>): List<String> {
        // map runs each upload in turn in this coroutine, so one starts only after the previous
        // returns. Uploads that already succeeded are not undone when a later one fails.
        return attachments.map { attachment ->
            runCatching {
                apiClient.uploadAttachment(attachment = attachment)
            }.getOrElse {
                // The first failed upload stops the rest and is reported by its attachment.
                throw AttachmentException(attachment)
            }
        }
    }

}
