/*
 * Models the message screen's states as ViewState values: a loaded form, validation failures, a
 * sent confirmation and failures. Form is what the load coroutine returns, and the send coroutine
 * reads attachments from it.
 */
package com.melvinia.beacon.internal.presentation.ui.message

import app.empty.AgentsUi
import app.empty.Attachment
import app.empty.MissingFields
import app.viewmodel.ViewState
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.model.PreFilledForm

internal sealed class MessageResult : ViewState {

    data class Form constructor(
        val agents: AgentsUi,
        val customFields: List<CustomField>,
        val contactFormConfigApi: ContactFormConfigApi,
        val attachments: Map<String, Attachment>,
        val missingFields: MissingFields,
        val formValid: Boolean,
        val prefill: PreFilledForm,
        val customFieldValues: Map<CustomField, CustomFieldValue> = mutableMapOf(),
        val isVisitor: Boolean
    ) : MessageResult()

    data class FormValidationError(val missingFields: MissingFields) : MessageResult()

    /**
     * This and MessageError extend ViewState.Failure, not MessageResult, so a when over
     * MessageResult does not cover them.
     */
    class FormSubmitError(error: Throwable) : ViewState.Failure(error)

    data class MessageSent(val showPreviousMessages: Boolean) : MessageResult()

    class MessageError(error: Throwable) : ViewState.Failure(error)
    /**
     * This is not a data class, so two instances with the same file name are not equal.
     */
    class ValidateAttachmentFileName(val attachmentFileName: String) : MessageResult()
}
