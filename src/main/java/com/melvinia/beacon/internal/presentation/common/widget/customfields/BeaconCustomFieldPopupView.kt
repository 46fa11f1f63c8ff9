/*
 * Shows a custom field as a read-only text box that opens a chooser when tapped, and is the base
 * for picker-style fields. bind inflates the layout, applies colors and the field's name, and
 * sends clicks on the container, the input layout and the text field to showPicker, which each
 * subclass supplies. The chosen value comes back through bindValue, which stores it, shows its
 * label and notifies dataValueChangedListener. bind must run before bindValue, showError or
 * getFieldAndValuePair, because binding and customField are lateinit.
 */
package com.melvinia.beacon.internal.presentation.common.widget.customfields

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.FrameLayout
import app.beacon.attachments.BeaconStrings
import app.beacon.attachments.BeaconColors
import app.beacon.binding.CustomFieldPopupBinding
import app.di.BeaconKoinComponent
import app.ui.extensions.setDefaultColors
import app.ui.extensions.setErrorState
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.domain.model.emptyCustomFieldValue
import com.melvinia.beacon.ui.R
import com.melvinia.common.extensions.layoutInflater
import kotlin.jvm.JvmOverloads
import org.koin.core.component.inject

/**
 * Common base view for BeaconCustomField pickers.
 */
internal abstract class BeaconCustomFieldPopupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), BeaconCustomFieldView, BeaconKoinComponent {

    private val colors: BeaconColors by inject()
    private val stringResolver: BeaconStrings by inject()

    override var dataValueChangedListener: ((customField: CustomField, value: CustomFieldValue) -> Unit)? =
        null
    /**
     * Holds the last value given to bindValue; it starts as emptyCustomFieldValue so
     * getFieldAndValuePair has a value before anything is chosen.
     */
    private var customFieldValue: CustomFieldValue = emptyCustomFieldValue

    // Late-init binding
    internal lateinit var binding: CustomFieldPopupBinding
    internal lateinit var customField: CustomField

    private fun applyStrings() {
        binding.inputLayout.hint = stringResolver.getSelectOption()
    }

    /**
     * Shows the label for the given value
     */
    private fun bindValueLabel(customFieldValue: CustomFieldValue) {
        val label = getLabelFromValue(customFieldValue)
        binding.textField.setText(SpannableStringBuilder(label))

        // Only a non-empty label clears the error, so an empty label leaves any error set by
        // showError still showing.
        if (label.isNotEmpty()) {
            resetError()
        }
    }

    private fun resetError() {
        binding.inputLayout.setErrorState(false, colors, R.drawable.hs_beacon_ic_caret_down)
    }

    private fun bindName(field: CustomField) {
        binding.inputLayout.hint =
            if (field.required) stringResolver.getRequiredFieldMessage(field.name)
            else field.name
    }

    override fun bind(field: CustomField) {
        // The binding is created here rather than at construction, so using the view before bind
        // throws UninitializedPropertyAccessException.
        binding = CustomFieldPopupBinding.inflate(layoutInflater, this)
        applyStrings()

        binding.inputLayout.setDefaultColors(colors, R.drawable.hs_beacon_ic_caret_down)

        isFocusable = true
        isClickable = true
        customField = field

        // Three listeners are set so that a tap on the container, the input layout or the text
        // field opens the picker.
        setOnClickListener { showPicker() }
        binding.inputLayout.setOnClickListener { showPicker() }
        binding.textField.setOnClickListener { showPicker() }

        bindName(customField)
    }

    override fun bindValue(customFieldValue: CustomFieldValue) {
        this.customFieldValue = customFieldValue
        bindValueLabel(customFieldValue)
        // The listener is called on every bindValue, even when the value has not changed.
        dataValueChangedListener?.invoke(customField, customFieldValue)
    }

    /**
     * Override this method to
     * change chosen value's representation
     */
    open fun getLabelFromValue(customFieldValue: CustomFieldValue): String =
        customFieldValue.value

    override fun showError() {
        binding.inputLayout.setErrorState(true, colors, R.drawable.hs_beacon_ic_caret_down)
    }

    override fun getFieldAndValuePair() =
        customField to customFieldValue

    /**
     * Subclasses open their chooser here, and bindValue is the path that stores a picked value and
     * notifies the listener.
     */
    abstract fun showPicker()
}
