/*
 * Checks a picked attachment, copies it into the cache, wraps a file as a multipart form part, and
 * streams a download into a temporary cache file. prepareAttachment runs validateAttachment before
 * any copy, so only files that pass the size, extension and location checks reach the cache.
 * createFormPart and saveResponseToFile do not validate. All file access goes through fileSystem,
 * which also supplies the Beacon cache directory that clearCache empties.
 */
package app.beacon.attachments

import android.net.Uri
import app.empty.Attachment
import com.melvinia.beacon.internal.domain.model.FileTooLarge
import com.melvinia.beacon.internal.domain.model.InvalidExtension
import com.melvinia.beacon.internal.domain.model.InvalidFileLocation
import com.melvinia.beacon.internal.domain.model.NetworkException
import com.melvinia.beacon.internal.presentation.extensions.extension
import com.melvinia.beacon.internal.presentation.extensions.isValidExtension
import com.melvinia.beacon.internal.presentation.extensions.nameWithExtension
import documentfile.DocumentFileCompat
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okio.buffer
import okio.sink
import java.io.File
import java.io.FileNotFoundException

/**
 * Validates, caches and prepares Beacon message attachments for upload.
 */
class AttachmentUploader(
    private val fileSystem: AttachmentManager,
    private val stringResolver: BeaconStrings
) {

    // let's limit the file size to 10mb.

    private fun validateAttachment(documentFile: DocumentFileCompat) {
        try {
            // The limit is decimal bytes, so a file of exactly 10,000,000 bytes passes and one of
            // 10,000,001 bytes is rejected.
            if (documentFile.getLength() > 10_000_000L) {
                throw FileTooLarge(stringResolver.getAttachmentSizeErrorMessage(), documentFile)
            }

            if (!documentFile.isValidExtension()) {
                throw InvalidExtension(stringResolver.getInvalidAttachmentExtensionMessage(documentFile.extension()), documentFile)
            }

            val uri = documentFile.getUri()
            // A URI that fileSystem reports as internal is refused here, before any copy is made.
            if (fileSystem.isInternalFileUri(uri)) {
                throw InvalidFileLocation(stringResolver.getAttachmentUploadError(), documentFile)
            }
        } catch (exception: Exception) {
            throw NetworkException(stringResolver.getAttachmentErrorMessage())
        }
    }

    @Suppress("DEPRECATION")
    private fun createFileBody(path: String, type: String): RequestBody {
        // The body reads the file at path only when the request is written, not when this is
        // called.
        return RequestBody.create(type.toMediaType(), File(path))
    }

    suspend fun prepareAttachment(uri: Uri): Attachment {
        val documentFile = fileSystem.getDocumentFile(uri)
        validateAttachment(documentFile)

        return try {
            // Only RuntimeException from the copy is mapped to the generic attachment error; other
            // exceptions reach the caller unchanged.
            val cached = fileSystem.copyUriToCache(uri)
            Attachment(cached.toString(), documentFile)
        } catch (exception: RuntimeException) {
            throw NetworkException(stringResolver.getAttachmentErrorMessage())
        }
    }

    fun createFormPart(
        fileUri: Uri,
        name: String?,
        formDataName: String = "attachments[]"
    ): MultipartBody.Part {
        val documentFile = fileSystem.getDocumentFile(fileUri)
        // A caller-supplied name wins, so the uploaded name can differ from the file's own name.
        val fileName = name ?: documentFile.nameWithExtension()

        // The URI's path is used directly as a file-system path, and a null path or an unreadable
        // file ends in FileNotFoundException.
        val path = fileUri.path
        if (path != null && documentFile.canRead()) {
            val requestFile = createFileBody(path, documentFile.getType())
            return MultipartBody.Part.createFormData(formDataName, fileName, requestFile)
        }
        throw FileNotFoundException("Could not read attachment $fileName")
    }

    fun saveResponseToFile(filename: String, body: ResponseBody): File {
        val path = fileSystem.getBeaconDirectory(fileSystem.cacheDirectory)
        // A name without a dot gets an empty suffix part. For example, "report.v2.pdf" gives prefix
        // "report.v2" and suffix ".pdf", and createTempFile puts a random part between them. It
        // takes a prefix of three characters at least, so "CV.pdf" gives "CV_".
        val splitFile = if (filename.contains(".")) {
            listOf(filename.substringBeforeLast("."), filename.substringAfterLast("."))
        } else {
            listOf(filename, "")
        }
        val file = File.createTempFile(splitFile[0].padEnd(3, '_'), ".${splitFile[1]}", path)

        val source = body.source()
        val sink = file.sink().buffer()
        val sinkBuffer = sink.buffer

        try {
            do {
                // Each pass reads at most CHUNK_SIZE (8,192) bytes into the sink's own buffer. At
                // end of stream the read returns -1, which ends the loop.
                val read = source.read(sinkBuffer, CHUNK_SIZE)
                // Emitting after every read writes each chunk to the file, so the buffer never
                // holds more than one chunk.
                sink.emit()
            } while (read > -1)

            sink.flush()
        } finally {
            // The finally block closes both streams even when a read or write throws.
            sink.close()
            source.close()
        }

        return file
    }

    suspend fun clearCache() {
        fileSystem.clearBeaconFiles()
    }

    companion object {
        private const val CHUNK_SIZE = 8 * 1024L
    }
}
