/*
 * Shows a custom field as an editable text box for number, single-line and multiline fields. The
 * binding is inflated when the view is built. bind stores the field, sets the hint and picks the
 * input mode from the field type. It then attaches a text action that rebuilds customFieldValue on
 * every edit, clears the error when there is text, and notifies dataValueChangedListener.
 * bindValue fills the stored value and the text, and getFieldAndValuePair reports the current
 * pair.
 */
package com.melvinia.beacon.internal.presentation.common.widget.customfields

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import app.beacon.attachments.BeaconStrings
import app.beacon.attachments.BeaconColors
import app.beacon.binding.CustomFieldSingleLineBinding
import app.di.BeaconKoinComponent
import app.ui.extensions.addAfterTextChangedAction
import app.ui.extensions.setDefaultColors
import app.ui.extensions.setErrorState
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.domain.model.CustomFieldType
import com.melvinia.beacon.internal.domain.model.emptyCustomFieldValue
import com.melvinia.beacon.internal.presentation.extensions.isNotNullOrEmpty
import com.melvinia.beacon.internal.presentation.extensions.toSpannableStringBuilder
import com.melvinia.beacon.ui.R
import com.melvinia.common.extensions.layoutInflater
import kotlin.jvm.JvmOverloads
import org.koin.core.component.inject

internal class BeaconCustomFieldSingleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), BeaconCustomFieldView, BeaconKoinComponent {

    private val colors: BeaconColors by inject()
    private val stringResolver: BeaconStrings by inject()

    override var dataValueChangedListener: ((customField: CustomField, value: CustomFieldValue) -> Unit)? =
        null

    /**
     * This is inflated in the constructor with this view as its parent, so it exists before bind,
     * which is not the case in the popup view.
     */
    private val binding = CustomFieldSingleLineBinding.inflate(layoutInflater, this)
    /**
     * This is lateinit, so getFieldAndValuePair or any text change before bind throws.
     */
    private lateinit var customField: CustomField
    private var customFieldValue: CustomFieldValue = emptyCustomFieldValue

    private fun resetError() {
        binding.inputLayout.setErrorState(false, colors)
    }

    private fun bindName(field: CustomField) {
        binding.inputLayout.hint =
            if (field.required) stringResolver.getRequiredFieldMessage(field.name)
            else field.name
    }

    /**
     * This runs only when the view is inflated from XML, after its children have been added.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        binding.inputLayout.setDefaultColors(colors)
    }

    override fun bind(field: CustomField) {
        customField = field

        bindName(field)

        // Date and dropdown fields have no text-entry mode here and throw, so callers must give
        // those types to a different view.
        when (field.type) {
            CustomFieldType.number -> {
                binding.textField.inputType = InputType.TYPE_CLASS_NUMBER
            }
            CustomFieldType.singleline -> {
                binding.textField.inputType = InputType.TYPE_CLASS_TEXT
            }
            CustomFieldType.multiline -> {
                binding.textField.apply {
                    inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                                InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_AUTO_CORRECT

                    // The visible line count and the maximum length for multiline fields come from
                    // integer resources.
                    setLines(resources.getInteger(R.integer.hs_beacon_message_number_of_lines))
                    filters =
                        arrayOf(InputFilter.LengthFilter(resources.getInteger(R.integer.hs_beacon_message_multi_line_length)))
                    // Top-start gravity makes the text begin at the top-left corner of the taller
                    // multiline box.
                    gravity = Gravity.TOP or Gravity.START
                }
            }
            CustomFieldType.date, CustomFieldType.dropdown -> {
                throw IllegalStateException("Incompatible type for BeaconCustomFieldSingleView")
            }
        }

        // Each edit replaces customFieldValue with a new value keyed by customField.id. For
        // example, typing 42 in a number field gives CustomFieldValue(id, "42").
        binding.textField.addAfterTextChangedAction { input ->
            customFieldValue = CustomFieldValue(customField.id, input.toString())
            // The error is cleared only when text is present. Emptying the box does not show the
            // error again; that happens only through showError.
            if (binding.textField.text.isNotNullOrEmpty()) {
                resetError()
            }
            dataValueChangedListener?.invoke(customField, customFieldValue)
        }
    }

    /**
     * Unlike the popup view, this method does not call dataValueChangedListener itself.
     */
    override fun bindValue(customFieldValue: CustomFieldValue) {
        this.customFieldValue = customFieldValue
        binding.textField.setText(customFieldValue.value.toSpannableStringBuilder())

        if (binding.textField.text.isNotNullOrEmpty()) {
            resetError()
        }
    }

    override fun showError() {
        // The error state is set here without the caret drawable that the popup view passes.
        binding.inputLayout.setErrorState(true, colors)
    }

    override fun getFieldAndValuePair() =
        customField to customFieldValue
}
