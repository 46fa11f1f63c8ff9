/*
 * One-shot signals from the presenter to the view, carried as ViewEvent objects: closing the
 * screen, opening home or the attachment picker, and attachment errors.
 */
package com.melvinia.beacon.internal.presentation.ui.message

import app.viewmodel.ViewEvent
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException

sealed class MessageEvent : ViewEvent {
    data class CloseScreen(val homeExitTransition: Boolean) : MessageEvent()
    data class AttachmentErrorEvent(val exception: AttachmentUploadException) : MessageEvent()
    object OpenHome : MessageEvent()
    object OpenAttachmentPicker : MessageEvent()
    object ShowAttachmentError : MessageEvent()
}
