/*
 * Asks the user for an email address in an inflated layout with an input field and a save button.
 * Once inflation finishes, labels come from the injected Beacon strings and the button is colored
 * with the injected colors. The caller registers a callback that receives the entered text from
 * either the button or the keyboard action. The render methods put the input into its error state,
 * which typing clears again.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.widget.LinearLayout
import app.beacon.binding.EmailPromptBinding
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.common.extensions.getLayoutInflater
import app.beacon.attachments.BeaconStrings
import app.beacon.attachments.BeaconColors
import app.di.BeaconKoinComponent
import app.ui.extensions.addAfterTextChangedAction
import app.ui.extensions.applyButtonColors
import app.ui.extensions.onEditorAction
import app.ui.extensions.setDebouncedClickListener
import app.ui.extensions.setErrorState
import org.koin.core.component.inject

internal class EmailPromptView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), BeaconKoinComponent {

    private val stringResolver: BeaconStrings by inject()

    private val colors: BeaconColors by inject()

    private val binding: EmailPromptBinding =
        EmailPromptBinding.inflate(getLayoutInflater(), this, true)

    init {
        binding.emailEditText.addAfterTextChangedAction { text ->
            resetError(binding.emailInputLayout, text)
        }
    }

    /**
     * Clears the error only for non-empty text, so an error set by the render methods stays while
     * the field is empty.
     */
    private fun resetError(textInputLayout: TextInputLayout, text: Editable) {
        if (text.isNotEmpty()) {
            textInputLayout.setErrorState(false, colors)
        }
    }

    private fun applyStrings() {
        binding.apply {
            saveButton.text = stringResolver.getContinueTo()
            emailInputLayout.hint = stringResolver.getEmailLabel()
            emailText.text = stringResolver.getConfirmEmailToView()
        }
    }

    /**
     * Runs after the view is inflated from XML, and this is the only place where colors and
     * strings are applied.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        binding.saveButton.applyButtonColors(colors)
        applyStrings()
    }

    /**
     * Both the save button and the keyboard's editor action pass the raw field text to the
     * callback, which can be empty, because no checking happens here.
     */
    fun setListener(onSaveEmail: ((String) -> Unit)) {
        binding.apply {
            saveButton.setDebouncedClickListener(action = {
                onSaveEmail.invoke(emailEditText.text.toString())
            })
            emailEditText.onEditorAction {
                onSaveEmail.invoke(emailEditText.text.toString())
            }
        }
    }

    /**
     * Puts the input layout into its error state using the injected colors; resetError clears it
     * once text is typed.
     */
    fun renderMissingEmail() {
        binding.emailInputLayout.setErrorState(true, colors)
    }

    fun renderInvalidEmail() {
        binding.emailInputLayout.setErrorState(true, colors)
    }
}
