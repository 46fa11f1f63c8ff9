/*
 * Turns URI strings into Attachment objects, each paired with a DocumentFileCompat. toAttachments
 * parses the strings, keeps only content and file URIs in their input order, and resolves each
 * through resolveAttachment.
 */
package attachment

import android.content.Context
import android.net.Uri
import app.empty.Attachment
import com.melvinia.beacon.internal.presentation.extensions.isContentScheme
import com.melvinia.beacon.internal.presentation.extensions.isFileScheme
import documentfile.DocumentFileCompat
import java.io.File

class UriAttachmentMapper(private val context: Context) {

    /**
     * Content URIs resolve through fromUri, and file URIs through a File built from their path. A
     * null path or any other scheme yields null.
     */
    private fun resolveAttachment(uri: Uri): DocumentFileCompat? {
        return when (uri.scheme) {
            "content" -> DocumentFileCompat.fromUri(context, uri)
            "file" -> uri.path
                ?.let { File(it) }
                ?.let { DocumentFileCompat.fromFile(it) }
            else -> null
        }
    }

    fun toAttachments(uris: List<String>): List<Attachment> =
        uris
            .map { uri -> Uri.parse(uri) }
            .filter { uri -> uri.isContentScheme || uri.isFileScheme }
            .map { uri -> Attachment(uri.toString(), resolveAttachment(uri)!!) }
}
