/*
 * Shows the form's custom fields as child views and collects their values for sending. render()
 * reacts only to a Form result: it takes the values already entered or, when there are none, the
 * prefill values, and passes them to renderCustomFields. That method builds the child views only
 * while childViews is empty, stores the prefilled values of hidden fields, and marks missing
 * required fields with an error. values() merges the visible views' pairs with the stored hidden
 * values, and areCustomFieldsValid() checks that merged map.
 */
package com.melvinia.beacon.internal.presentation.common.widget.customfields

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import app.di.BeaconKoinComponent
import app.ui.extensions.makeGone
import app.ui.extensions.makeVisible
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.domain.model.CustomFieldType
import com.melvinia.beacon.internal.presentation.ui.message.MessageResult

internal class BeaconFormCustomFieldsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), BeaconKoinComponent {

    /**
     * Keyed by field id. While this map is empty the next render builds the views; once it is
     * filled, later renders keep the existing views and the input typed into them.
     */
    private val childViews = mutableMapOf<Int, BeaconCustomFieldView>()
    private var hiddenPrefilledCustomFields = mutableMapOf<CustomField, CustomFieldValue>()

    private fun renderCustomFields(
        customFieldsEnabled: Boolean,
        customFields: List<CustomField>,
        missingFields: List<CustomField>,
        customFieldValues: Map<Int, String>,
        dataValueChanged: (CustomField, CustomFieldValue) -> Unit
    ) {
        // Clearing the views and both maps here means the next enabled render rebuilds everything
        // from scratch.
        if (!customFieldsEnabled || customFields.isEmpty()) {
            removeAllViews()
            childViews.clear()
            hiddenPrefilledCustomFields.clear()
            this@BeaconFormCustomFieldsView.makeGone()
            return
        }
        if (childViews.isEmpty()) {
            initViews(customFields, dataValueChanged, customFieldValues)
        }
        // Hidden fields get no view, so their prefilled values are stored here and values() can
        // still return them.
        val hiddenCustomFields = customFields.filter { it.hidden }
        cacheHiddenCustomViewsWithTheirPrefilledValue(hiddenCustomFields, customFieldValues)
        renderMissingRequiredFields(missingFields)
        this@BeaconFormCustomFieldsView.makeVisible()
    }

    private fun cacheHiddenCustomViewsWithTheirPrefilledValue(
        hiddenCustomFields: List<CustomField>,
        customFieldValues: Map<Int, String>
    ) {
        // Runs on every render, so a newer value for the same field replaces the older one. A
        // hidden field without a value gets no entry.
        hiddenCustomFields.forEach { customField ->
            customFieldValues[customField.id]?.let {
                hiddenPrefilledCustomFields[customField] =
                    CustomFieldValue(customField.id, it)
            }
        }
    }

    private fun initViews(
        customFields: List<CustomField>,
        dataValueChanged: (CustomField, CustomFieldValue) -> Unit,
        customFieldValues: Map<Int, String>
    ) {
        customFields.forEach { customField ->
            if (!customField.hidden) {
                addCustomFieldView(customField, dataValueChanged, customFieldValues[customField.id])
            }
        }
    }

    private fun addPrefilled(
        fieldView: BeaconCustomFieldView,
        customFieldId: Int,
        prefilValue: String?
    ) {
        // Null, empty or blank prefill values are skipped, so the view keeps its default. The !!
        // is reached only for a non-blank string.
        if (prefilValue.isNullOrBlank().not()) {
            fieldView.bindValue(CustomFieldValue(customFieldId, prefilValue!!))
        }
    }

    private fun addCustomFieldView(
        field: CustomField,
        dataValueChanged: (CustomField, CustomFieldValue) -> Unit,
        prefilValue: String?
    ) {
        // Date and dropdown fields get their own views; every other type uses the single-value
        // view.
        val customFieldView = when (field.type) {
            CustomFieldType.date -> BeaconCustomFieldDateView(context)
            CustomFieldType.dropdown -> BeaconCustomFieldDropdownView(context)
            else -> BeaconCustomFieldSingleView(context)
        }
        customFieldView.id = ViewCompat.generateViewId()
        customFieldView.dataValueChangedListener = dataValueChanged
        addView(customFieldView)
        customFieldView.bind(field)
        // The prefill is applied after bind(field), so the view already holds its field when the
        // value arrives.
        addPrefilled(customFieldView, field.id, prefilValue)
        childViews[field.id] = customFieldView
    }

    private fun renderMissingRequiredFields(missingFields: List<CustomField>) {
        if (missingFields.isNotEmpty()) {
            missingFields.forEach {
                // The safe call ignores missing fields that have no view, such as hidden ones.
                childViews[it.id]?.showError()
            }
        }
    }

    /**
     * Collects the values of the visible custom field views together with
     * the prefilled values of the hidden custom fields.
     */
    fun values(): Map<CustomField, CustomFieldValue> {
        // If two entries share a field, toMap keeps the last one, and the hidden values merged
        // below override a visible one with the same key.
        val allFieldsAndValues = childViews.values.map {
            it.getFieldAndValuePair()
        }.toMap().toMutableMap()

        hiddenPrefilledCustomFields.forEach {
            allFieldsAndValues[it.key] = it.value
        }
        return allFieldsAndValues
    }

    fun areCustomFieldsValid(): Boolean {
        // For example, required A = "" and required B = "x" gives false. With no required fields
        // the result is true.
        val requiredCustomFields = values().filterKeys { it.required }
        return requiredCustomFields.isEmpty() || requiredCustomFields.all {
            it.value.value.isNotEmpty()
        }
    }

    fun render(state: MessageResult, dataValueChanged: (CustomField, CustomFieldValue) -> Unit) {
        when (state) {
            is MessageResult.Form -> {
                val customFieldsEnabled = state.contactFormConfigApi.customFieldsEnabled
                val customFields = state.customFields
                val missingRequiredFields = state.missingFields.missingCustomFields
                // Values the user has entered take priority. The prefill map of id to string, for
                // example {3: "Gold"}, applies only until at least one field value exists.
                val customValues = if (state.customFieldValues.isEmpty())
                    state.prefill.customFieldValues
                else state.customFieldValues.entries.associate { it.key.id to it.value.value }
                renderCustomFields(
                    customFieldsEnabled,
                    customFields,
                    missingRequiredFields,
                    customValues,
                    dataValueChanged
                )
            }

            is MessageResult.MessageSent,
            is MessageResult.ValidateAttachmentFileName,
            is MessageResult.FormValidationError -> {
            }
        }
    }

}
