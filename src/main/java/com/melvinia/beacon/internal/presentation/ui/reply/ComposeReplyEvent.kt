/*
 * Lists the one-off commands the view model sends to ComposeReplyActivity, which acts on them in
 * emitEvent.
 */
package com.melvinia.beacon.internal.presentation.ui.reply

import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import app.viewmodel.ViewEvent

/**
 * An event that tells the compose reply view to do something.
 */
sealed class ComposeReplyEvent : ViewEvent {
    /**
     * hasDraft selects result code 100 when true and 101 when false.
     */
    data class CloseReplyScreen(val hasDraft: Boolean) : ComposeReplyEvent()
    object ShowMessageMissing : ComposeReplyEvent()
    object OpenDocumentPicker : ComposeReplyEvent()
    data class AttachmentUploadError(val exception: AttachmentUploadException) :
        ComposeReplyEvent()

    object ShowAttachmentsMessage : ComposeReplyEvent()
}
