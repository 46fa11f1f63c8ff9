/*
 * Copies documents given by URI into a private beacon folder, resolves content and file URIs to
 * document files, and builds view intents for attachments. copyUriToCache first refuses local
 * paths inside the app's data folder. It then takes a persistable grant through UriPermissions,
 * resolves the URI with getDocumentFile and copies it into the folder from getBeaconDirectory.
 * clearBeaconFiles empties that same folder. createShareIntent exposes a file through FileProvider
 * for another app to open.
 */
package app.beacon.attachments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.melvinia.beacon.internal.presentation.extensions.extension
import com.melvinia.beacon.internal.presentation.extensions.isContentScheme
import documentfile.DocumentFileCompat
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AttachmentManager(private val context: Context, private val permissions: UriPermissions) {

    val cacheDirectory: File
        get() = context.cacheDir

    private val filesDir: File
        get() = context.filesDir

    // "file://" plus the directory above the app's data folder, or empty when it can't be resolved
    private val fileUriPrefix: String
        get() {
            val packageUri = StringBuilder()
            val packageRoot = context.filesDir.parentFile?.parent
            if (packageRoot != null) {
                packageUri.append("file://")
                packageUri.append(packageRoot)
            }
            return packageUri.toString()
        }

    fun isInternalFileUri(uri: Uri): Boolean = "$uri".startsWith(fileUriPrefix)

    /**
     * Canonical paths resolve dot segments and symlinks before comparing; appending the separator
     * keeps /data/user/0/pkg2 from matching the root /data/user/0/pkg.
     */
    private fun isInAppDataDirectory(uri: Uri): Boolean {
        val path = uri.path ?: return false
        val dataRoot = context.filesDir.parentFile?.canonicalFile ?: return false
        val file = File(path).canonicalFile
        return file == dataRoot || file.path.startsWith(dataRoot.path + File.separator)
    }

    /**
     * Returns a file URI to the copy; a missing name or any failure while copying ends as
     * IOException, while getDocumentFile's FileNotFoundException passes through as is.
     */
    suspend fun copyUriToCache(documentUri: Uri): Uri = withContext(Dispatchers.IO) {
        // Content URIs skip this check since their path names no local file.
        if (!documentUri.isContentScheme && isInAppDataDirectory(documentUri)) {
            throw IOException("Exception copying content to file")
        }
        @Suppress("BlockingMethodInNonBlockingContext")
        permissions.takePersistablePermission(documentUri)
        val documentFile = getDocumentFile(documentUri)

        with(documentFile) {
            // A null name makes the block yield null, which the trailing elvis turns into
            // IOException.
            name?.let {
                try {
                    // With extension pdf the copy gets a name like hs_ followed by random digits
                    // and .pdf, in the beacon folder under filesDir.
                    val newCacheFile =
                        File.createTempFile("hs_", ".${documentFile.extension()}", getBeaconDirectory())
                    documentFile.copyTo(newCacheFile)
                    Uri.fromFile(newCacheFile)
                } catch (e: Exception) {
                    throw IOException("Exception copying content to file")
                }
            }
        }
    } ?: throw IOException("Exception copying content to file")

    fun getDocumentFile(documentUri: Uri): DocumentFileCompat {
        val path = documentUri.path
        return when {
            documentUri.isContentScheme -> {
                DocumentFileCompat.fromUri(context, documentUri)
            }
            path != null -> DocumentFileCompat.fromFile(File(path))
            else -> throw FileNotFoundException("Not found: $documentUri")
        }
    }

    /**
     * Creates only the last level with mkdir, so parentFolder must already exist.
     */
    fun getBeaconDirectory(parentFolder: File = filesDir): File {
        val dir = File(parentFolder, "beacon/")
        if (!dir.exists()) {
            dir.mkdir()
        }

        return dir
    }

    /**
     * Creates the folder if absent, deletes each direct entry and returns the folder; a null
     * listing deletes nothing.
     */
    suspend fun clearBeaconFiles(parentFolder: File = filesDir): File = withContext(Dispatchers.IO) {
        val cacheDir = File(parentFolder, "beacon/").apply {
            mkdir()
        }

        cacheDir.listFiles()?.forEach { it.delete() }
        cacheDir
    }

    companion object ShareIntents {

        /**
         * The authority is the package name plus a fixed suffix; FileProvider throws
         * IllegalArgumentException when the file lies outside that provider's configured paths.
         */
        fun createShareIntent(context: Context, attachment: File): Intent =
            FileProvider.getUriForFile(
                context,
                "${context.applicationContext.packageName}.hs.beacon.attachmentsProvider",
                attachment
            ).let { userFileUri ->

                val fileExtension = MimeTypeMap.getFileExtensionFromUrl(userFileUri.toString())
                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
                Intent(Intent.ACTION_VIEW)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .apply {
                        // Lets the receiving app read the content URI without holding other
                        // permissions.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        if (mimeType != null && mimeType.isNotEmpty()) {
                            setDataAndType(userFileUri, mimeType)
                        } else {
                            setDataAndType(userFileUri, "*/*")
                        }
                    }
            }
    }
}
