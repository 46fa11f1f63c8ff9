package app.form

import app.empty.FormFieldValues
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.model.PreFilledForm

internal class SaveFormDraftUseCase(
    private val datastore: BeaconDatastore
) {
    fun saveFormFieldValues(formFieldValues: FormFieldValues) {
        // nonEmptyFields becomes the custom field values, so empty entries are not stored.
        val prefilledForm = PreFilledForm(
            name = formFieldValues.name,
            subject = formFieldValues.subject,
            message = formFieldValues.message,
            customFieldValues = formFieldValues.getNonEmptyFields(),
            attachments = formFieldValues.attachments,
            email = formFieldValues.email
        )

        // A form equal to the host-supplied one is not saved, and any existing draft is left as it
        // is.
        if (prefilledForm != datastore.preFilledForm) {
            datastore.contactFormDraft = prefilledForm
        }
    }
}
