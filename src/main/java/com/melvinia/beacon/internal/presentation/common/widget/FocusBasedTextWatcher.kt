/*
 * Runs a validation callback and recolors the parent TextInputLayout after each text edit, but
 * only while the EditText holds focus. Text changes made while the field is unfocused, such as
 * text set from code, pass through without validation.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import app.beacon.attachments.BeaconColors
import app.di.BeaconKoinComponent
import app.ui.extensions.setColorsIfNotEmpty
import com.google.android.material.textfield.TextInputLayout
import org.koin.core.component.inject

internal class FocusBasedTextWatcher(
    private val editText: EditText,
    private val parentInputLayout: TextInputLayout,
    private val validationEvent: () -> Unit
) : TextWatcher,
    BeaconKoinComponent {

    /**
     * Koin's inject() is lazy, so the colors are looked up on first validation, not at
     * construction.
     */
    private val colors: BeaconColors by inject()

    override fun afterTextChanged(text: Editable) {
        // The focus check is what keeps unfocused edits from triggering validation or recoloring.
        if (editText.hasFocus()) {
            validate(text = text)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    private fun validate(text: Editable) {
        // The callback runs before the layout is recolored.
        validationEvent.invoke()
        parentInputLayout.setColorsIfNotEmpty(textValue = text, colors = colors)
    }
}
