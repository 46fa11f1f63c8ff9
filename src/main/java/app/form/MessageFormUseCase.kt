/*
 * Builds the initial state of the contact-form screen from the datastore and the repository.
 * buildMessageScreen chooses the form to prefill (a saved draft first, then the host-supplied
 * form), resolves that form's attachment URIs, loads custom fields and hides the prefilled ones
 * unless the datastore says to show them, then packs everything into MessageResult.Form. Hiding
 * sets hidden on the CustomField objects the repository returned rather than on copies.
 */
package app.form

import app.repository.BeaconRepository
import app.empty.Attachment
import app.empty.EmptyStates
import app.empty.toAgentsUi
import attachment.UriAttachmentMapper
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.presentation.ui.message.MessageResult
import com.melvinia.beacon.model.EMPTY_PREFILLED_FORM
import com.melvinia.beacon.model.PreFilledForm

internal class MessageFormUseCase(
    private val datastore: BeaconDatastore,
    private val repository: BeaconRepository,
    private val resolveUrisToAttachmentUseCase: UriAttachmentMapper
) {

    suspend fun buildMessageScreen(): MessageResult.Form {
        val agents = repository.getAgents().toAgentsUi()
        val prefilledForm = currentPrefilledForm()
        val attachments = buildAttachmentMap(prefilledForm)
        val customFields = loadCustomFields(prefilledForm.customFieldValues)
        val customFormConfig = datastore.contactFormOptions
        val missingFields = EmptyStates.getEmptyState()

        // The screen always starts with formValid false, whatever the prefill holds.
        return MessageResult.Form(
            agents = agents,
            customFields = customFields,
            contactFormConfigApi = customFormConfig,
            attachments = attachments,
            missingFields = missingFields,
            formValid = false,
            prefill = prefilledForm,
            isVisitor = datastore.isVisitor
        )
    }

    private fun currentPrefilledForm(): PreFilledForm {
        return when {
            // A non-empty draft wins even when the host also supplied a form; if both equal
            // EMPTY_PREFILLED_FORM the empty form is used.
            datastore.contactFormDraft != EMPTY_PREFILLED_FORM -> datastore.contactFormDraft
            datastore.preFilledForm != EMPTY_PREFILLED_FORM -> datastore.preFilledForm
            else -> EMPTY_PREFILLED_FORM
        }
    }

    private suspend fun loadCustomFields(customFieldValues: Map<Int, String>): List<CustomField> {
        val fields = repository.getCustomFields()

        return when {
            datastore.showPrefilledCustomFields -> fields
            else -> fields.hidePrefilledFields(customFieldValues)
        }
    }

    private fun List<CustomField>.hidePrefilledFields(
        customFieldValues: Map<Int, String>
    ): List<CustomField> {
        // Only fields whose isValidPrefilledValue holds for the given map are hidden; map returns
        // the same objects.
        return map { it.apply { if (it.isValidPrefilledValue(customFieldValues)) it.hidden = true } }
    }

    private fun buildAttachmentMap(prefilledForm: PreFilledForm): Map<String, Attachment> {
        val attachments = mutableMapOf<String, Attachment>()

        if (prefilledForm.attachments.isNotEmpty()) {
            val prefilledAttachments = resolveUrisToAttachmentUseCase
                .toAttachments(prefilledForm.attachments)

            // Only the first three resolved attachments are considered, each below 10,000,000 bytes.
            prefilledAttachments.forEachIndexed { index, prefilledAttachment ->
                if (index < 3 && prefilledAttachment.documentFileCompat.length < 10000000L) {
                    // Entries are keyed by file name, so a later attachment with the same name
                    // replaces an earlier one and the map can end up with fewer than three.
                    val fileName = prefilledAttachment.getFileName()
                    attachments[fileName] = prefilledAttachment
                }
            }
        }

        return attachments
    }
}
