/*
 * An edit text that accepts images sent by the soft keyboard as rich content and passes each
 * image's URI to a listener. onCreateInputConnection tells the keyboard which image types are
 * accepted. It then wraps the connection so that every commit runs through
 * onCommitContentListener. That listener asks for read permission when the keyboard flags it,
 * rejects types outside supportedMimes, and forwards the URI to mediaListener.
 */
package com.melvinia.beacon.internal.presentation.common.widget.chat

import android.content.ClipDescription
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat

class ChatMessageEditText(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    companion object {
        /**
         * Used twice: once to advertise the types to the keyboard and once to check each committed
         * item.
         */
        val supportedMimes = arrayOf("image/png", "image/gif", "image/jpeg", "image/webp")
    }

    /**
     * While this is null, every commit is refused, because the listener returns false.
     */
    var mediaListener: KeyboardAttachmentListener? = null

    /**
     * Returns true only when the content was handed to mediaListener; false reports it as not
     * handled.
     */
    private val onCommitContentListener =
        InputConnectionCompat.OnCommitContentListener { inputContentInfo, flags, _ ->
            if (needsPermissionRequest(flags)) {
                try {
                    // A failed request throws, and the content is then rejected.
                    inputContentInfo.requestPermission()
                } catch (e: Exception) {
                    return@OnCommitContentListener false
                }
            }

            val description = inputContentInfo.description

            if (isUnsupportedMimeType(description)) {
                return@OnCommitContentListener false
            }

            val listener = mediaListener
            if (listener != null) {
                listener.onMediaSelected(inputContentInfo.contentUri)
                return@OnCommitContentListener true
            }
            return@OnCommitContentListener false
        }

    /**
     * True when the description matches none of the four types; for "image/png" one entry matches,
     * so the result is false.
     */
    private fun isUnsupportedMimeType(description: ClipDescription) =
        supportedMimes.filter { description.hasMimeType(it) }.isEmpty()

    /**
     * The grant flag is honoured only from API 25 (N_MR1) up.
     */
    private fun needsPermissionRequest(flags: Int) =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && (flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0

    override fun onCreateInputConnection(editorInfo: EditorInfo): InputConnection? {
        // When the base class gives no connection, no types are advertised and no wrapper is made.
        val ic = super.onCreateInputConnection(editorInfo) ?: return null
        EditorInfoCompat.setContentMimeTypes(editorInfo, supportedMimes)

        return InputConnectionCompat.createWrapper(ic, editorInfo, onCommitContentListener)
    }
}
