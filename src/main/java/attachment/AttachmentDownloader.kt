/*
 * Downloads a chat attachment's body into a local file and keeps its stored record in step. When
 * no localUri is stored yet, downloadAndStore marks the attachment Downloading, fetches the body
 * by URL through the API client, and saves it with the helper. It then records the file URI with
 * status Finished. Each status or URI write in the DAO is followed by touching the attachment's
 * event in the chat event repository.
 */
package attachment

import android.net.Uri
import app.beacon.attachments.AttachmentUploader
import app.chat.events.ChatMediaUi
import beacon.api.ApiClient
import chat.ChatEventRepository
import com.melvinia.beacon.internal.data.local.db.AttachmentDao
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentStatus
import java.io.File
import java.io.FileNotFoundException

internal class AttachmentDownloader(
    private val apiClient: ApiClient,
    private val attachmentDao: AttachmentDao,
    private val chatEventRepository: ChatEventRepository,
    private val attachmentHelper: AttachmentUploader
) {

    sealed class DownloadResult {
        data class AttachmentDownloadSuccess(val localUri: Uri) : DownloadResult()
        object Failure : DownloadResult()
    }

    /**
     * A stored localUri is returned without any network call. Every exception, including the one
     * thrown when nothing was saved, becomes Failure, and the attachment's status Failed.
     */
    suspend fun download(attachment: ChatMediaUi): DownloadResult = attachment.run {
        // Already stored locally, nothing to download
        localUri?.let { return DownloadResult.AttachmentDownloadSuccess(it) }

        try {
            val localUri = downloadAndStore(attachmentId, name, url, eventId)
            DownloadResult.AttachmentDownloadSuccess(localUri)
        } catch (e: Throwable) {
            setStatusAndNotify(attachmentId, ChatAttachmentStatus.Failed, eventId)
            DownloadResult.Failure
        }
    }

    private suspend fun downloadAndStore(
        attachmentId: String,
        name: String,
        url: String,
        eventId: String
    ): Uri {
        // Written before the network call, so the stored status reads Downloading while the body
        // is fetched.
        setStatusAndNotify(attachmentId, ChatAttachmentStatus.Downloading, eventId)
        val localFile = fetchAndSaveBody(url, name)

        // A null file from saveResponseToFile counts as failure: Failed is written here, and the
        // thrown exception sends download into its catch, which writes Failed again.
        if (localFile != null) {
            val uri = Uri.fromFile(localFile)
            markFinishedWithUri(attachmentId, uri, eventId)
            return uri
        } else {
            setStatusAndNotify(attachmentId, ChatAttachmentStatus.Failed, eventId)
            throw FileNotFoundException()
        }
    }

    /**
     * The body is looked up by URL here, unlike AttachmentBodyFetcher, which looks it up by
     * conversation and attachment id.
     */
    private suspend fun fetchAndSaveBody(url: String, name: String): File? {
        val body = apiClient.downloadAttachment(url)
        return attachmentHelper.saveResponseToFile(name, body)
    }

    /**
     * URI and Finished status go into one DAO call, then the event is touched, in the same order
     * as setStatusAndNotify.
     */
    private suspend fun markFinishedWithUri(attachmentId: String, uri: Uri, eventId: String) {
        attachmentDao.updateLocalUri(attachmentId, uri, ChatAttachmentStatus.Finished)
        chatEventRepository.touchEvent(eventId)
    }

    private suspend fun setStatusAndNotify(
        attachmentId: String,
        status: ChatAttachmentStatus,
        eventId: String,
    ) {
        attachmentDao.updateStatus(attachmentId, status)
        chatEventRepository.touchEvent(eventId)
    }
}
