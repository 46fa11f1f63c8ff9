package com.melvinia.beacon.internal.presentation.extensions

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import app.beacon.attachments.AttachmentManager
import documentfile.DocumentFileCompat
import java.io.File

private val invalidExtensions = arrayOf(
    "lnk",
    "js",
    "com",
    "ozd",
    "ws",
    "aru",
    "bat",
    "drv",
    "pif",
    "bin",
    "dev",
    "vexe",
    "386",
    "php3",
    "vb",
    "vxd",
    "pcx",
    "dxz",
    "sop",
    "boo",
    "cla",
    "cih",
    "s7p",
    "exe_renamed",
    "smtmp",
    "hlw",
    "dyz",
    "fag",
    "dlb",
    "mfu",
    "lik",
    "dyv",
    "bxz",
    "wsc",
    "ska",
    "dllx",
    "fjl",
    "txs",
    "cfxxe",
    "xdu",
    "spam",
    "iws",
    "nls",
    "cxq",
    "dbd",
    "xlv",
    "tko",
    "bhx",
    "atm",
    "vzr",
    "lkh",
    "hsq",
    "bmw",
    "ssy",
    "aepl",
    "dx",
    "lok",
    "plc",
    "bqf",
    "pr",
    "aut",
    "capxml",
    "swf",
    "zix",
    "exe",
    "gzquar",
    "dmg",
    "sys",
    // A missing extension is rejected as well
    ""
)

internal fun Intent?.getDataUri() = this?.data

internal fun Activity.openFile(file: File, ifFails: (Exception) -> Unit) {
    try {
        startActivityForResult(
            AttachmentManager.createShareIntent(applicationContext, file),
            1010
        )
    } catch (e: Exception) {
        // Failures from building the share intent and from starting the activity both reach
        // ifFails.
        ifFails(e)
    }
}

internal fun DocumentFileCompat.isValidExtension(): Boolean {
    return extension().isValidAttachmentExtension()
}

fun DocumentFileCompat.nameWithExtension(): String {
    val hasExtension = name.contains(".", true)
    return if (hasExtension) {
        name!!
    } else {
        // When extension() finds nothing, this yields the name with a trailing dot, such as
        // "report.".
        name + "." + extension()
    }
}

/**
 * Get the extension for a [DocumentFileCompat].
 * The extension is determined from, in order:
 * - its own extension
 * - its MIME type
 * - its name
 *
 * @return the extension, or an empty string if none is found
 */
fun DocumentFileCompat.extension(): String {
    // Try to get extension from direct getExtension
    if (!extension.isNullOrEmpty()) return extension!!

    // Try to get extension from type
    val typeExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type)
    // An extension derived from the MIME type takes precedence over any suffix in the name.
    if (!typeExtension.isNullOrEmpty()) return typeExtension

    // Try to extract extension from name
    val hasExtension = name.contains(".", true)
    if (hasExtension) {
        // Only the text after the last dot is kept: "backup.tar.gz" gives "gz", and "notes." gives
        // an empty string.
        return name.substring(name.lastIndexOf(".") + 1)
    }

    return ""
}

val Uri.isFileScheme get() = scheme == ContentResolver.SCHEME_FILE

val Uri.isContentScheme get() = scheme == ContentResolver.SCHEME_CONTENT

/**
 * Entries are lowercase, so lowercasing makes the check case-insensitive: "EXE" is rejected like
 * "exe", and an empty extension is rejected too.
 */
fun String.isValidAttachmentExtension(): Boolean = !invalidExtensions
    .contains(this.lowercase())
