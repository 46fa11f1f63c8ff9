/*
 * Declares the callback through which media committed by a keyboard reaches its listener as a
 * content Uri.
 */
package com.melvinia.beacon.internal.presentation.common.widget.chat

import android.net.Uri

/**
 * Receives the content a keyboard commits into a ChatMessageEditText (an image or a GIF).
 */
interface KeyboardAttachmentListener {
    fun onMediaSelected(uri: Uri)
}
