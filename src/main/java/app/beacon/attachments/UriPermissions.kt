/*
 * Asks the content resolver to keep read and write access to a document URI across restarts.
 */
package app.beacon.attachments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import timber.log.Timber

class UriPermissions(private val context: Context) {

    fun takePersistablePermission(document: Uri) = try {
        context.contentResolver.takePersistableUriPermission(
            document,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
    } catch (e: SecurityException) {
        // A URI with no persistable grant throws SecurityException; it is logged and swallowed so
        // callers carry on.
        Timber.log(Log.WARN, e, "We were not offered any persistable permissions")
    }
}
