/*
 * Records which form inputs are missing. The form counts as complete only when no flag is set and
 * no custom field is missing.
 */
package app.empty

import com.melvinia.beacon.internal.domain.model.CustomField

internal data class MissingFields(
    val isNameMissing: Boolean,
    val isSubjectMissing: Boolean,
    val isMessageMissing: Boolean,
    val isEmailMissing: Boolean,
    val missingCustomFields: List<CustomField>
) {

    fun isComplete(): Boolean {
        return !isNameMissing &&
            !isSubjectMissing &&
            !isMessageMissing &&
            !isEmailMissing &&
            missingCustomFields.isEmpty()
    }
}
