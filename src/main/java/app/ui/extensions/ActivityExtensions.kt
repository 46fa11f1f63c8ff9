/*
 * Activity helpers: opening the system document picker, opening a local file in another app
 * through this app's FileProvider, reading string extras, finishing with a result, and checking
 * orientation. openFileInApp turns a file path into a content URI, guesses its MIME type from the
 * extension, and asks the user to pick a viewer.
 */
package app.ui.extensions

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.melvinia.beacon.internal.presentation.common.BeaconFileProvider
import java.io.File

/**
 * Triggers an intent to show android default Document Picker.
 * It can list all managed document providers installed on the device
 * and will allow users to select one file.
 */
fun Activity.openDocumentPicker() {
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
        // Only one file may be picked.
        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
        // CATEGORY_OPENABLE restricts the picker to documents that can be opened as a stream.
        addCategory(Intent.CATEGORY_OPENABLE)
        // Any MIME type may be picked.
        type = "*/*"
    }
    // The result arrives in onActivityResult under request code 1009, so the handler must check
    // for that same code.
    startActivityForResult(intent, 1009)
}

fun Activity.openFileInApp(uri: Uri) {
    // Only the URI's path is used, so it must be a local file path; a null path makes File throw.
    val file = File(uri.path)

    // getUriForFile throws IllegalArgumentException if the file lies outside the provider's
    // configured paths.
    val fileUri = FileProvider.getUriForFile(
        this,
        applicationContext.packageName + BeaconFileProvider.authority,
        file,
    )
    // The extension is read from the content URI's string. No extension yields no MIME type, which
    // the fallback below covers.
    val extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString())
    val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)

    val chooseIntent = Intent(Intent.ACTION_VIEW).apply {
        // The viewer needs a new task because it opens from outside this app, and read permission
        // so it can open the content URI.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        if (mimeType?.isNotEmpty() == true) {
            setDataAndType(fileUri, mimeType)
        } else {
            setDataAndType(fileUri, "*/*")
        }
    }

    // The chooser makes the user pick a viewer each time, and its title is the literal string
    // below.
    startActivity(
        Intent.createChooser(
            chooseIntent,
            "Select an application to open the file",
        ),
    )
}

/**
 * A missing extra yields an empty string rather than null.
 */
fun Activity.getStringExtra(key: String): String = this.intent.getStringExtra(key) ?: ""

/**
 * setResult must come before finish, or the caller would not get the result.
 */
fun Activity.finishWithResult(resultCode: Int) {
    setResult(resultCode)
    finish()
}

fun Activity.finishWithResultBundle(resultCode: Int, payload: Bundle) {
    // The payload is copied into the extras of a new Intent, which is delivered as the result
    // data.
    setResult(resultCode, Intent().putExtras(payload))
    finish()
}

fun Activity.isLandscape(): Boolean =
    resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
