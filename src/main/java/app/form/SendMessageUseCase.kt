/*
 * Validates a contact-form submission against the stored form options and visitor data, then saves
 * the visitor's email and name, uploads attachments and creates the conversation. Validation must
 * pass before anything is written or uploaded. Attachments are uploaded before the conversation is
 * created, so the upload results can be stored on the form values that createConversation reads.
 * Any thrown error becomes a result state rather than propagating. Only a MessageSent result
 * clears the stored draft and the attachment cache.
 */
package app.form

import app.beacon.attachments.AttachmentUploader
import app.empty.Attachment
import app.empty.FormFieldValues
import app.empty.MissingFields
import app.extensions.EmailValidator
import app.messaging.AttachmentException
import app.messaging.UploadAttachmentsUseCase
import app.messaging.CreateConversationUseCase
import app.viewmodel.ViewState
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.domain.model.emptyCustomFieldValue
import com.melvinia.beacon.internal.presentation.ui.message.MessageAction.SendMessage
import com.melvinia.beacon.internal.presentation.ui.message.MessageResult.FormValidationError
import com.melvinia.beacon.internal.presentation.ui.message.MessageResult.MessageError
import com.melvinia.beacon.internal.presentation.ui.message.MessageResult.MessageSent
import com.melvinia.beacon.internal.presentation.ui.message.MessageResult.ValidateAttachmentFileName

internal class SendMessageUseCase(
    private val datastore: BeaconDatastore,
    private val createConversationUseCase: CreateConversationUseCase,
    private val uploadAttachmentsUseCase: UploadAttachmentsUseCase,
    private val attachmentHelper: AttachmentUploader
) {

    /**
     * Carries the verdict from MissingFields.isComplete together with the individual flags, so
     * sendMessage can return the flags on failure and use them to decide which visitor details to
     * save.
     */
    private data class FormValidationResult(
        val isValid: Boolean,
        val missingFields: MissingFields
    )

    suspend fun sendMessage(
        action: SendMessage,
        attachments: List<Attachment>
    ): ViewState {
        val validationResult = validateForm(datastore.contactFormOptions, action.formFieldValues)

        /**
         * Returning here means a rejected form leaves the datastore, the uploads and the draft
         * untouched.
         */
        if (!validationResult.isValid) {
            return FormValidationError(validationResult.missingFields)
        }

        return try {
            // The stored name takes precedence over the one typed into the form
            val name = datastore.name.orEmpty().ifEmpty { action.formFieldValues.name }
            // The email always comes from the form, even when the datastore already holds one;
            // updateVisitorInfo decides whether it is stored.
            val email = action.formFieldValues.email

            updateVisitorInfo(
                email = email,
                name = name,
                updateEmail = !validationResult.missingFields.isEmailMissing,
                updateName = !validationResult.missingFields.isNameMissing
            )

            // The upload results overwrite the form's attachment list in place. A throw during
            // upload skips conversation creation and is handled by the catch below.
            action.formFieldValues.attachments = uploadAttachments(attachments)
            createConversationUseCase.createConversation(action).also {
                if (it is MessageSent) {
                    clearDraftAndAttachments()
                }
            }
        } catch (throwable: Throwable) {
            // An AttachmentException is reported by its attachment's file name; any other
            // throwable is wrapped in MessageError.
            if (throwable is AttachmentException) {
                ValidateAttachmentFileName(throwable.attachment.getFileName())
            } else {
                MessageError(throwable)
            }
        }
    }

    private fun validateForm(
        formOptions: ContactFormConfigApi,
        form: FormFieldValues
    ): FormValidationResult {
        val missingCustomFields = form.fields.getMissingRequiredFields()
        // Name counts as missing only when there is no stored name, the form shows the name field
        // and the typed name is blank, so any non-empty stored name satisfies it. Subject is
        // required only when shown, the message is always required, and the email is checked only
        // for visitors.
        val missingFieldsObj = MissingFields(
            isNameMissing = datastore.name.orEmpty().isEmpty() &&
                    formOptions.showName && form.name.isBlank(),
            isSubjectMissing = formOptions.showSubject && form.subject.isBlank(),
            isMessageMissing = form.message.isBlank(),
            isEmailMissing = datastore.isVisitor && !EmailValidator.isValid(form.email),
            missingCustomFields = missingCustomFields
        )

        return FormValidationResult(
            isValid = missingFieldsObj.isComplete(),
            missingFields = missingFieldsObj
        )
    }

    // Required custom fields that were left empty or blank
    private fun Map<CustomField, CustomFieldValue>.getMissingRequiredFields() =
        filter { it.value == emptyCustomFieldValue || it.value.value.isBlank() }
            .filter { it.key.required }
            .keys.toList()

    private fun updateVisitorInfo(
        email: String,
        name: String,
        updateEmail: Boolean,
        updateName: Boolean
    ) {
        // Visitors can have both email and name saved, while other users only ever have their name
        // saved. Each write happens only when its validation flag reported that field as present.
        if (datastore.isVisitor) {
            if (updateEmail) datastore.email = email
            if (updateName) datastore.name = name
        } else if (updateName) {
            datastore.name = name
        }
    }

    private suspend fun uploadAttachments(attachments: List<Attachment>): List<String> {
        return uploadAttachmentsUseCase.uploadAttachments(attachments)
    }

    /**
     * Runs only after a MessageSent result, so a failed send keeps both the draft and the cached
     * attachments.
     */
    private suspend fun clearDraftAndAttachments() {
        datastore.clearContactFormDraft()
        attachmentHelper.clearCache()
    }
}
