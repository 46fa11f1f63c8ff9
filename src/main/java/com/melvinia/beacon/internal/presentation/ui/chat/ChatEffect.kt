package com.melvinia.beacon.internal.presentation.ui.chat

import android.net.Uri
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException

internal sealed class ChatEffect {
    object ScrollToBottom : ChatEffect()
    data class AttachmentUploadError(val exception: AttachmentUploadException) : ChatEffect()
    object DismissKeyboard : ChatEffect()
    object ShowKeyboard : ChatEffect()
    object ClearInput : ChatEffect()
    object ShowAttachmentPicker : ChatEffect()
    object OpenCamera : ChatEffect()
    data class OpenLocalFile(val uri: Uri) : ChatEffect()
    object CloseScreen : ChatEffect()
    object FinishChat : ChatEffect()
    object ShowEmailPrompt : ChatEffect()
    object ShowRatingPrompt : ChatEffect()

    /**
     * Makes objects print their bare class name; data subclasses still generate a field-listing
     * toString, since this override isn't final.
     */
    override fun toString(): String = javaClass.simpleName
}
