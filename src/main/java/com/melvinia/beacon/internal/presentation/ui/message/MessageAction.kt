/*
 * Defines the sealed set of intents the message presenter accepts, as Action objects. Because the
 * hierarchy is sealed, a when over MessageAction can be checked for exhaustiveness.
 */
package com.melvinia.beacon.internal.presentation.ui.message

import android.net.Uri
import app.empty.FormFieldValues
import app.viewmodel.Action
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.CustomField

internal sealed class MessageAction : Action {

    data class ValidateMessage(val message: String) : MessageAction()

    data class ValidateEmail(val email: String) : MessageAction()

    data class ValidateName(val name: String) : MessageAction()

    data class ValidateSubject(val subject: String) : MessageAction()

    /**
     * Carries the field together with its new value, matching how Form keys customFieldValues by
     * CustomField.
     */
    data class ValidateCustomField(val field: CustomField, val value: CustomFieldValue) :
        MessageAction()

    object DismissForm : MessageAction()

    object AttachmentButtonClick : MessageAction()

    object LoadForm : MessageAction()

    /**
     * Holds only the typed field values. The send coroutine reads attachments separately from the
     * presenter's current form.
     */
    data class SendMessage(val formFieldValues: FormFieldValues) : MessageAction()

    object OpenAttachmentPicker : MessageAction()

    data class AttachmentSelected(val fileUri: Uri) : MessageAction()

    object ClearAttachments : MessageAction()

    data class DeleteAttachment(val fileName: String) : MessageAction()

    object ResetForm : MessageAction()

    data class SaveForm(val formFieldValues: FormFieldValues) : MessageAction()
}
