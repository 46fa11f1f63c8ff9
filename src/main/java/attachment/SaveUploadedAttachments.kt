/*
 * Invoking it with a picked Uri suspends until the uploader has prepared an Attachment on the io
 * dispatcher; any exception from preparation propagates to the caller.
 */
package attachment

import android.net.Uri
import app.beacon.attachments.AttachmentUploader
import app.empty.Attachment
import com.melvinia.common.coroutines.DispatcherProvider
import kotlinx.coroutines.withContext

/**
 * Checks a picked file and copies it to the cache off the main thread, ready to be sent.
 */
internal class SaveUploadedAttachments(
  private val attachmentUploader: AttachmentUploader,
  private val dispatchers: DispatcherProvider
) {

  /**
   * withContext resumes the caller on its own dispatcher with the prepared result.
   */
  suspend operator fun invoke(uri: Uri): Attachment =
    withContext(dispatchers.io) { attachmentUploader.prepareAttachment(uri) }
}
