/*
 * A TextWatcher for an email field that only reacts while the field has focus. After each change
 * it runs the caller's validationEvent, then clears the parent TextInputLayout's error state if
 * the text is a valid email. It never sets an error itself, so that is left to the callback.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import app.beacon.attachments.BeaconColors
import app.di.BeaconKoinComponent
import app.ui.extensions.setErrorState
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.common.extensions.isValidEmail
import org.koin.core.component.inject

internal class FocusBasedEmailTextWatcher(
    private val editText: EditText,
    private val parentInputLayout: TextInputLayout,
    private val validationEvent: () -> Unit
) : TextWatcher, BeaconKoinComponent {

    private val colors: BeaconColors by inject()

    private fun validate(text: Editable) {
        validationEvent.invoke()
        // This runs after the callback, so a valid address ends with no error even if the callback
        // just set one.
        resetIfValid(text, colors)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(text: Editable) {
        // Changes made while the field is unfocused, such as a setText from code, skip validation.
        if (editText.hasFocus()) {
            validate(text)
        }
    }

    private fun resetIfValid(
        textValue: Editable,
        colors: BeaconColors
    ) {
        // Invalid text leaves the layout's current error state as it is.
        if (textValue.toString().isValidEmail()) {
            parentInputLayout.setErrorState(
                hasError = false,
                colors,
            )
        }
    }
}
