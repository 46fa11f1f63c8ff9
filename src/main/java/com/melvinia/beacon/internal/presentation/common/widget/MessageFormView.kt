/*
 * Holds the Beacon contact form's name, subject, message, email, custom field and attachment
 * inputs, and shows or hides them based on the contact form config and whether the user is a
 * visitor. Callers push a Form state through render, which compares each part with the last value
 * it applied and redraws only what changed. This keeps typed text and attached text watchers from
 * being reset on every render. formFieldValues reads back what was entered, and areFieldsValid
 * checks the entered text against the current config and the stored user data. Missing-field error
 * styling is applied separately by renderMissingFields.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.beacon.attachments.BeaconStrings
import app.beacon.attachments.BeaconColors
import app.beacon.binding.FormBinding
import app.di.BeaconKoinComponent
import app.empty.Attachment
import app.empty.EmptyStates
import app.empty.FormFieldValues
import app.empty.MissingFields
import app.extensions.EmailValidator
import app.ui.extensions.makeGone
import app.ui.extensions.makeVisible
import app.ui.extensions.setDefaultColors
import app.ui.extensions.setErrorState
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.core.model.invalidContactFormConfig
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.presentation.extensions.isNotNullOrEmpty
import com.melvinia.beacon.internal.presentation.ui.message.MessageResult.Form
import com.melvinia.beacon.model.EMPTY_PREFILLED_FORM
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.common.extensions.layoutInflater
import kotlin.jvm.JvmOverloads
import org.koin.core.component.inject

/**
 * This is the container of all the fields required to send a Beacon message.
 */
internal class MessageFormView : LinearLayout, BeaconKoinComponent {

    /**
     * Injected lazily through the Koin component, so it is first resolved when onFinishInflate
     * styles the input layouts.
     */
    private val colors: BeaconColors by inject()
    /**
     * Inflated while the properties are initialised, with attachToRoot true, so the layout is a
     * child of this LinearLayout before any constructor body or onFinishInflate runs.
     */
    private val binding: FormBinding = FormBinding.inflate(layoutInflater, this, true)

    /**
     * Each current* field holds the last value applied to the views, so that render can skip work
     * when state repeats. The start values never match a real state, so the first render applies
     * everything.
     */
    private var currentFormConfig: ContactFormConfigApi = invalidContactFormConfig
    private var currentMissingFields: MissingFields = EmptyStates.getEmptyState()
    private var currentAttachments: Map<String, Attachment> = mapOf()
    private var currentPreFilledForm: PreFilledForm = EMPTY_PREFILLED_FORM

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Gives the four fixed input layouts their normal, non-error colours. Error styling later
     * replaces these through setErrorState.
     */
    private fun initInputLayoutState() {
        binding.messageNameInputLayout.setDefaultColors(colors)
        binding.messageSubjectInputLayout.setDefaultColors(colors)
        binding.messageBodyInputLayout.setDefaultColors(colors)
        binding.messageEmailInputLayout.setDefaultColors(colors)
    }

    /**
     * Runs once the view hierarchy is inflated. Hints and colours are set here, before any render
     * call.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        applyStrings()
        initInputLayoutState()
    }

    // region String overrides

    private val stringResolver: BeaconStrings by inject()

    /**
     * Labels come from the injected BeaconStrings rather than layout resources, so they follow
     * whatever text it resolves.
     */
    private fun applyStrings() {
        binding.messageNameInputLayout.hint = stringResolver.getNameLabel()
        binding.messageSubjectInputLayout.hint = stringResolver.getSubjectLabel()
        binding.messageBodyInputLayout.hint = stringResolver.getMessageLabel()
        binding.messageEmailInputLayout.hint = stringResolver.getEmailLabel()
    }
    // endregion

    private val datastore: BeaconDatastore by inject()

    /**
     * Reads the current text of every field, including hidden ones, which may hold prefilled or
     * stored values. Attachments are reduced to their original URIs.
     */
    fun formFieldValues(): FormFieldValues {
        val name = binding.messageName.text.toString()
        val subject = binding.messageSubject.text.toString()
        val message = binding.messageBody.text.toString()
        val email = binding.messageEmail.text.toString()

        return FormFieldValues(
            name = name,
            subject = subject,
            message = message,
            email = email,
            fields = binding.customFields.values(),
            attachments = binding.attachments.getAttachments().map { it.originalUri }
        )
    }

    /**
     * Order matters here. renderFormOptions may write the stored email and name into the fields,
     * and renderPreFill then overwrites them when the prefill has changed. On a first render whose
     * prefill equals EMPTY_PREFILLED_FORM, no prefill is applied and the stored values remain.
     */
    fun render(
        state: Form,
        itemClick: (Attachment) -> Unit,
        deleteClick: (String) -> Unit,
        nameDataChanged: () -> Unit,
        subjectDataChanged: () -> Unit,
        messageDataChanged: () -> Unit,
        emailDataChanged: () -> Unit,
        customFieldsDataChanged: (CustomField, CustomFieldValue) -> Unit,
        isVisitor: Boolean
    ) {
        renderFormOptions(
            state.contactFormConfigApi,
            isVisitor,
            nameDataChanged,
            subjectDataChanged,
            messageDataChanged,
            emailDataChanged
        )

        // Prefill is written only when it differs from the last one applied. This stops a later
        // render from wiping text the user has typed since.
        if (currentPreFilledForm != state.prefill) {
            renderPreFill(state.prefill)
            currentPreFilledForm = state.prefill
        }

        binding.customFields.render(state, customFieldsDataChanged)
        renderMissingFields(state.missingFields)
        renderAttachments(state, itemClick, deleteClick)
    }

    /**
     * Overwrites all four text fields, including fields that are hidden.
     */
    private fun renderPreFill(prefill: PreFilledForm) {
        binding.messageName.setText(prefill.name)
        binding.messageSubject.setText(prefill.subject)
        binding.messageBody.setText(prefill.message)
        binding.messageEmail.setText(prefill.email)
    }

    private fun renderAttachments(
        state: Form,
        itemClick: (Attachment) -> Unit,
        deleteClick: (String) -> Unit
    ) {
        // Attachments are redrawn only when the map differs from the last one rendered.
        if (currentAttachments != state.attachments) {
            currentAttachments = state.attachments
            binding.attachments.render(
                currentAttachments,
                itemClick,
                deleteClick
            )
        }
    }

    /**
     * All setup, including attaching text watchers, runs only when the config differs from the
     * last one applied. The name default comes from the datastore, with null treated as empty.
     */
    private fun renderFormOptions(
        contactFormConfigApi: ContactFormConfigApi,
        isVisitor: Boolean,
        nameDataChanged: () -> Unit,
        subjectDataChanged: () -> Unit,
        messageDataChanged: () -> Unit,
        emailDataChanged: () -> Unit
    ) {
        if (currentFormConfig != contactFormConfigApi) {
            currentFormConfig = contactFormConfigApi

            val nameValue = datastore.name ?: ""
            setupEmailEditText(isVisitor, emailDataChanged)
            setupNameTextField(contactFormConfigApi.showName, isVisitor, nameValue, nameDataChanged)
            setupSubjectField(contactFormConfigApi.showSubject, subjectDataChanged)

            // The message body is never hidden. It always gets a watcher, whichever flags the
            // config sets.
            with(binding) {
                with(messageBody) {
                    addTextChangedListener(
                        FocusBasedTextWatcher(
                            this,
                            messageBodyInputLayout,
                            messageDataChanged
                        )
                    )
                }
            }
        }
    }

    /**
     * When the subject is hidden, no watcher is attached.
     */
    private fun setupSubjectField(showSubject: Boolean, subjectDataChangedListener: () -> Unit) {
        if (showSubject) {
            binding.messageSubjectInputLayout.makeVisible()
            with(binding) {
                with(messageSubject) {
                    addTextChangedListener(
                        FocusBasedTextWatcher(
                            this,
                            messageSubjectInputLayout,
                            subjectDataChangedListener
                        )
                    )
                }
            }
        } else {
            binding.messageSubjectInputLayout.makeGone()
        }
    }

    /**
     * Only visitors see the email field, which is seeded from the datastore email before its
     * watcher is attached. This way the seeding happens before any change is reported.
     */
    private fun setupEmailEditText(
        isVisitor: Boolean,
        emailDataChanged: () -> Unit
    ) {
        if (isVisitor) {
            binding.messageEmailInputLayout.makeVisible()

            with(binding) {
                messageEmail.setText(datastore.email)
                with(messageEmail) {
                    addTextChangedListener(
                        FocusBasedEmailTextWatcher(
                            messageEmail,
                            messageEmailInputLayout,
                            emailDataChanged
                        )
                    )
                }
            }
        } else {
            binding.messageEmailInputLayout.makeGone()
        }
    }

    /**
     * Visitor with showName: shown and filled with the stored name. Non-visitor with showName and
     * no stored name: shown empty. Any other case, such as a non-visitor who already has a stored
     * name: hidden.
     */
    private fun setupNameTextField(
        showName: Boolean,
        isVisitor: Boolean,
        nameValue: String,
        nameDataChanged: () -> Unit
    ) {
        fun showNameAndSetTextWatcher(nameDataChanged: () -> Unit) {
            binding.messageNameInputLayout.makeVisible()
            with(binding) {
                with(messageName) {
                    addTextChangedListener(
                        FocusBasedTextWatcher(
                            this,
                            messageNameInputLayout,
                            nameDataChanged
                        )
                    )
                }
            }
        }

        if (showName && isVisitor) {
            binding.messageName.setText(nameValue)
            showNameAndSetTextWatcher(nameDataChanged)
        } else if (showName && nameValue.isEmpty()) {
            showNameAndSetTextWatcher(nameDataChanged)
        } else {
            binding.messageNameInputLayout.makeGone()
        }
    }

    /**
     * Skipped when the flags equal the last ones applied. Each field is flagged only if it is
     * reported missing and its text is still empty.
     */
    fun renderMissingFields(missingFields: MissingFields) {
        if (currentMissingFields != missingFields) {
            currentMissingFields = missingFields

            currentMissingFields.run {
                checkNameFieldMissing(isNameMissing)
                checkSubjectFieldMissing(isSubjectMissing)
                checkMessageFieldMissing(isMessageMissing)
                checkEmailFieldMissing(isEmailMissing)
            }
        }
    }

    /**
     * The name is required only when the config shows it and the datastore has no name. For
     * example, with showName true and a stored name present, this returns true even if the field
     * is blank.
     */
    private fun isNameValid(): Boolean {
        return if (currentFormConfig.showName && datastore.name.isNullOrEmpty()) {
            binding.messageName.text.isNotNullOrEmpty()
        } else {
            true
        }
    }

    /**
     * A hidden subject always counts as valid.
     */
    private fun isSubjectValid(): Boolean {
        return if (currentFormConfig.showSubject) {
            binding.messageSubject.text.isNotNullOrEmpty()
        } else {
            true
        }
    }

    /**
     * The message body is always required.
     */
    private fun isMessageValid(): Boolean {
        return with(binding.messageBody.text) {
            isNotNullOrEmpty()
        }
    }

    /**
     * The email format is checked only when the datastore reports that the user has no email.
     * Otherwise the field is not checked at all.
     */
    private fun isEmailValid(): Boolean {
        return if (!datastore.userHasEmail()) {
            EmailValidator.isValid(binding.messageEmail.text.toString())
        } else {
            true
        }
    }

    private fun checkNameFieldMissing(isNameMissing: Boolean) {
        binding.messageNameInputLayout.setErrorState(
            isNameMissing && binding.messageName.text.isNullOrEmpty(),
            colors
        )
    }

    private fun checkSubjectFieldMissing(isSubjectMissing: Boolean) {
        binding.messageSubjectInputLayout.setErrorState(
            isSubjectMissing && binding.messageSubject.text.isNullOrEmpty(),
            colors
        )
    }

    private fun checkMessageFieldMissing(isMessageMissing: Boolean) {
        binding.messageBodyInputLayout.setErrorState(
            isMessageMissing && binding.messageBody.text.isNullOrEmpty(),
            colors
        )
    }

    /**
     * Equivalent to isEmptyField || !formatIsValid. A badly formatted address is styled as an
     * error even when isEmailMissing is false. For example, a missing flag with empty text gives
     * an error, and "abc" gives an error with either flag.
     */
    private fun checkEmailFieldMissing(isEmailMissing: Boolean) {
        val isEmptyField = isEmailMissing && binding.messageEmail.text.isNullOrEmpty()
        val formatIsValid = EmailValidator.isValid(binding.messageEmail.text.toString())
        binding.messageEmailInputLayout.setErrorState(
            !(!isEmptyField && formatIsValid),
            colors
        )
    }

    /**
     * Computed from the live text and the datastore, not from currentMissingFields. This can
     * disagree with the error styling shown.
     */
    fun areFieldsValid(): Boolean {
        return isNameValid() && isSubjectValid() && isMessageValid() && isEmailValid() && binding.customFields.areCustomFieldsValid()
    }
}
