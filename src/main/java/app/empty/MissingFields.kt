package app.empty

import com.melvinia.beacon.internal.domain.model.CustomField

data class MissingFields(
    val nameMissing: Boolean,
    val subjectMissing: Boolean,
    val messageMissing: Boolean,
    val emailMissing: Boolean,
    val missingRequiredCustomFields: List<CustomField>
) {

    /**
     * True only when none of the four flags is set and no required custom field is missing.
     */
    fun isComplete(): Boolean {
        return !nameMissing &&
            !subjectMissing &&
            !messageMissing &&
            !emailMissing &&
            missingRequiredCustomFields.isEmpty()
    }
}
