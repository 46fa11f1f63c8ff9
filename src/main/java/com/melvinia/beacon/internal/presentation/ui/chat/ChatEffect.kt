/*
 * Declares the closed set of effects the chat screen can be asked to perform; most are data-free
 * singletons, and only two carry a payload: an upload exception or a local file Uri.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import android.net.Uri
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException

internal sealed class ChatEffect {
    object ShowDownloadError : ChatEffect()
    data class AttachmentUploadError(val exception: AttachmentUploadException) : ChatEffect()
    object HideLoading : ChatEffect()
    object ShowLoading : ChatEffect()
    object ShowMaxAttachmentsReached : ChatEffect()
    object ClearInput : ChatEffect()
    object GoToSendMessage : ChatEffect()
    data class OpenLocalFile(val uri: Uri) : ChatEffect()
    object CloseScreen : ChatEffect()
    object ShowAttachmentPicker : ChatEffect()
    object ShowEndChatDialog : ChatEffect()
    object GoToConversations : ChatEffect()

    /**
     * Singletons print just their simple name, such as ShowLoading; because this override is not
     * final, the two data subclasses still generate their own toString with their fields.
     */
    override fun toString(): String = javaClass.simpleName
}
