package app.empty

import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.CustomField

internal data class FormFieldValues(
    val name: String,
    val subject: String,
    val message: String,
    val email: String,
    val fields: Map<CustomField, CustomFieldValue>,
    var attachments: List<Attachment>
) {

    /**
     * Keys are custom field ids, and empty values are dropped. For example, {A:"x", B:""} gives
     * {A.id:"x"}. If two fields share an id, the later one wins.
     */
    fun getNonEmptyFields(): Map<String, String> {
        val nonEmptyMap = mutableMapOf<String, String>()
        fields.forEach { field ->
            if (field.value.value.isNotEmpty()) {
                nonEmptyMap[field.key.id.toString()] = field.value.value
            }
        }
        return nonEmptyMap
    }
}
