/*
 * Reads typed reply text from a RemoteInput result, or a string extra with an empty fallback.
 */
package app.ui.extensions

import android.content.Intent
import androidx.core.app.RemoteInput

fun Intent.getRemoteInputText(extraKey: String): CharSequence? =
    RemoteInput.getResultsFromIntent(this)?.getCharSequence(extraKey)

fun Intent.getStringExtraOrEmpty(extraKey: String): String =
    this.getStringExtra(extraKey) ?: ""
