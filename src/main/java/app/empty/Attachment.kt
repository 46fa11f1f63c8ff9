/*
 * Wraps a picked file's URI string and its DocumentFileCompat, and classifies it by the extension
 * of its file name. The name comes from nameWithExtension, and isImage and isVideo check it
 * against fixed extension lists in the companion object.
 */
package app.empty

import android.net.Uri
import com.melvinia.beacon.internal.presentation.extensions.isExtensionValid
import com.melvinia.beacon.internal.presentation.extensions.nameWithExtension
import documentfile.DocumentFileCompat

data class Attachment(
    val originalUri: String,
    val documentFileCompat: DocumentFileCompat
) {

    /**
     * Parsed again on every call; the original string is kept as given.
     */
    fun toUri(): Uri = Uri.parse(originalUri)

    fun getFileName(): String = documentFileCompat.nameWithExtension()

    /**
     * For example, "photo.jpg" matches imageExtensions, while "clip.gif" fails here because gif
     * appears only in videoExtensions.
     */
    fun isImage(): Boolean = getFileName().isExtensionValid(imageExtensions)

    /**
     * A name such as "track.ogg" counts as video, since ogg is in this list as well as the audio
     * one.
     */
    fun isVideo(): Boolean = getFileName().isExtensionValid(videoExtensions)

    companion object {

        private val spreadsheetExtensions = listOf(
            "xls", "xlsm", "xlsx"
        )

        private val pdfExtensions = listOf(
            "pdf"
        )

        private val imageExtensions = listOf(
            "png", "jpeg", "jpg", "bmp"
        )

        private val codeExtensions = listOf(
            "asp", "aspx", "axd", "asx", "asmx", "ashx", "c", "cpp", "css", "cfm", "yaws", "swf",
            "h", "html", "htm", "xhtml", "jhtml", "jsp", "jspx", "wss", "do", "action", "js",
            "pl", "php", "php4", "php4", "phtml", "py", "rb", "rhtml", "shtml", "xml", "rss",
            "svg", "cgi", "dll", "sh", "swift", "vb", "cs", "class", "kava"
        )

        private val audioExtensions = listOf(
            "aif", "cda", "mid", "midi", "mp3", "mpa", "ogg", "wav", "wma", "wpl"
        )

        private val archiveExtensions = listOf(
            "zip", "tgz", "rar", "7z"
        )

        private val wordExtensions = listOf(
            "doc", "docx"
        )

        private val textExtensions = listOf(
            "txt"
        )

        private val presentationExtensions = listOf(
            "ppt", "pptx"
        )

        // Extensions are written in lower case with no leading dot.
        private val videoExtensions = listOf(
            "flv", "mov", "ogg", "ogv", "gif", "avi", "wmv", "mp4", "mpg", "mpeg", "3gp"
        )
    }
}
