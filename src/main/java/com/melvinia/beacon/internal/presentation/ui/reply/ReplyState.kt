package com.melvinia.beacon.internal.presentation.ui.reply

import app.empty.Attachment
import app.viewmodel.ViewState
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi

internal sealed class ReplyState : ViewState {

    object BlankState : ReplyState()

    object ReadyState : ReplyState()

    /**
     * ErrorState extends ViewState.Error, not ReplyState, so a when over ReplyState never covers
     * it.
     */
    class ErrorState(error: Throwable) : ViewState.Error(error)

    /**
     * Attachments are keyed by file name, so the same name adds only one entry.
     */
    data class Form(
        val contactFormConfigApi: ContactFormConfigApi,
        val message: String,
        val attachments: Map<String, Attachment>,
        val formValid: Boolean,
        val draft: String
    ) : ReplyState()
}
