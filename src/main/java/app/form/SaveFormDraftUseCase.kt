package app.form

import app.empty.FormFieldValues
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.model.EMPTY_PREFILLED_FORM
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

        // A form equal to the host-supplied one is not saved, and clears any existing draft, so the
        // host-supplied form shows next time.
        datastore.contactFormDraft =
            if (prefilledForm != datastore.preFilledForm) prefilledForm else EMPTY_PREFILLED_FORM
    }
}
