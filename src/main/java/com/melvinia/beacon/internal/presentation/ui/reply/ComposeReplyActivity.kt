/*
 * Runs the screen where the user writes a reply to a conversation and adds attachments to it. User
 * actions go to the view model as FormAction dispatches. Results come back through setState, which
 * renders screen states, and emitEvent, which handles one-off events. onCreate must register the
 * back callback and build the validation watcher before the first ReplyState.Form is rendered,
 * because prefillReply relies on that watcher. Closing through back or the toolbar home button
 * sends the current text as a draft, and a CloseReplyScreen event then sets result code 100 or 101
 * before finishing.
 */
package com.melvinia.beacon.internal.presentation.ui.reply

import app.error.FormAction
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextWatcher
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import app.beacon.attachments.BaseConversationActivity
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.melvinia.beacon.internal.presentation.common.widget.ErrorView
import com.melvinia.beacon.internal.presentation.common.widget.FocusBasedTextWatcher
import com.melvinia.beacon.internal.presentation.extensions.getDataUri
import com.melvinia.beacon.internal.presentation.extensions.toSpannableStringBuilder
import app.beacon.binding.ComposeReplyBinding
import app.ui.extensions.hideKeyboard
import app.ui.extensions.makeGone
import app.ui.extensions.makeVisible
import app.ui.extensions.openDocumentPicker
import app.ui.extensions.openFileInApp
import app.ui.extensions.getStringExtra
import app.ui.extensions.setDefaultColors
import app.ui.extensions.setErrorState
import app.ui.extensions.setTextAndMoveCursor
import app.ui.extensions.setVisibleOrGone
import app.ui.extensions.showSnackbar
import app.empty.Attachment
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import app.viewmodel.ViewEvent
import app.viewmodel.BeaconViewModel
import app.viewmodel.ViewState

/**
 * An activity that provides the UI for the compose reply screen.
 *
 * Allows the user add a message and any attachments to a reply.
 */
internal class ComposeReplyActivity : BaseConversationActivity() {

    /**
     * Inflated on first access, which is setContentView in onCreate. LazyThreadSafetyMode.NONE
     * means no lock is taken.
     */
    private val binding: ComposeReplyBinding by lazy(LazyThreadSafetyMode.NONE) { ComposeReplyBinding.inflate(layoutInflater) }
    /**
     * Holds the last attachment map given to the container, so renderAttachments can skip an equal
     * map. It starts empty, so an empty map in the first form is never drawn.
     */
    private var renderedAttachments: Map<String, Attachment> = mapOf()
    /**
     * Koin resolves the view model registered under the name "compose_reply".
     */
    override val viewModel: BeaconViewModel by viewModel(qualifier = named("compose_reply"))

    /**
     * Read from the intent on each access, using the same extra key that start writes.
     */
    private val conversationId: String
        get() = getStringExtra("com.melvinia.beacon.ui.EXTRA_MESSAGE")

    override fun provideViewModel(): BeaconViewModel {
        return viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is registered as enabled, so each back press goes through closeWithDraft
        // instead of finishing directly.
        onBackPressedDispatcher.addCallback(onBackPressedCallback)

        setContentView(binding.root)
        setupToolbar()
        setupViews()
    }

    override fun applyStrings() {
        binding.replyMessageInputLayout.hint = stringResolver().getAddYourMessageHere()
        title = stringResolver().getAddReply()
    }

    /**
     * Property initializers run when the activity is constructed, so this object already exists
     * when onCreate registers it, even though it is declared later.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            closeWithDraft()
        }
    }

    private fun setupViews() {
        binding.replyMessageInputLayout.setDefaultColors(beaconColors())
        setupMessageValidation()
        applyStrings()
    }

    /**
     * This must be assigned in onCreate before the first ReplyState.Form arrives, because
     * prefillReply removes and re-adds it.
     */
    private lateinit var validationWatcher: TextWatcher

    /**
     * The watcher dispatches ValidateForm with the field's current text. It is only created here;
     * prefillReply is what attaches it to the field.
     */
    private fun setupMessageValidation() {
        validationWatcher = FocusBasedTextWatcher(
            binding.replyMessage,
            binding.replyMessageInputLayout,
            validationEvent = {
                viewModel.dispatch(FormAction.ValidateForm(binding.replyMessage.text.toString()))
            }
        )
    }

    /**
     * The draft is whatever is in the field, including an empty string.
     */
    private fun closeWithDraft() {
        viewModel.dispatch(
            FormAction.CloseScreen(
                conversationId = conversationId,
                draft = binding.replyMessage.text.toString()
            )
        )
    }

    private fun closeActivity() {
        finish()
    }

    private fun showAttachmentError(exception: AttachmentUploadException) {
        exception.message?.let {
            binding.attachmentContainer.showSnackbar(it)
        }
    }

    // The result code tells the caller whether a draft was kept
    private fun setResultAndClose(hasDraft: Boolean) {
        // For example, hasDraft true gives result 100 and false gives 101. Both differ from
        // RESULT_OK, which finishWithOk sets.
        if (hasDraft) {
            setResult(100)
        } else {
            setResult(101)
        }
        closeActivity()
    }

    override fun setState(state: ViewState) {
        // FormRequested asks the view model to load the form for this conversation. ReadyState
        // means the reply is done and finishes with RESULT_OK.
        when (state) {
            is ReplyState.Form -> renderForm(state)
            is ReplyState.ReadyState -> finishWithOk()
            is ReplyState.BlankState -> showBlankState()
            is ReplyState.ErrorState -> showError(state)
            is ViewState.FormRequested -> viewModel.dispatch(
                FormAction.LoadForm(
                    conversationId
                )
            )
        }
    }

    /**
     * Every ReplyState.Form re-runs this whole render. Each step below guards against redoing
     * work or overwriting user input.
     */
    private fun renderForm(state: ReplyState.Form) {
        // The bottom bar is rendered again on every form. The attachment button appears only when
        // the config allows attachments.
        binding.replyBottomBar.render(
            showAttachmentButton = state.contactFormConfigApi.allowAttachments,
            attachmentClick = {
                viewModel.dispatch(FormAction.OpenAttachmentFilePicker)
            },
            sendClick = {
                sendReply(binding.replyMessage.text.toString())
            }
        )

        // Clicking an item opens the attachment's uri, and deleting one dispatches its string key
        // to the view model.
        renderAttachments(
            form = state,
            itemClick = { openAttachment(it.toUri()) },
            deleteClick = { viewModel.dispatch(FormAction.DeleteAttachment(it)) }
        )

        // A saved draft takes precedence over the state's message.
        restoreText(state.message, state.draft)

        // Brings the reply views back after a blank or error state has hidden them.
        hideLoadingAndError()
    }

    private fun restoreText(message: String, draft: String) {
        // For example, message "Hi" with draft "" fills "Hi", while draft "notes" fills "notes"
        // whatever the message is.
        if (draft.isEmpty()) {
            prefillReply(message)
        } else {
            prefillReply(draft)
        }
    }

    private fun prefillReply(text: String) {
        val editable = text.toSpannableStringBuilder()
        with(binding.replyMessage) {
            // The field is filled only while it is empty, so later ReplyState.Form renders never
            // overwrite what the user has typed.
            if (this.text.isNullOrEmpty() && this.text != editable) {
                // The watcher is detached while the text is set, so this change is not passed to
                // it. Removing it first also keeps it from being attached twice across renders.
                removeTextChangedListener(validationWatcher)
                this.setTextAndMoveCursor(text)
                addTextChangedListener(validationWatcher)
            }
        }
    }

    private fun renderAttachments(
        form: ReplyState.Form,
        itemClick: (Attachment) -> Unit,
        deleteClick: (String) -> Unit
    ) {
        // Maps are compared by content, so a new but equal map does not redraw the container.
        if (this.renderedAttachments != form.attachments) {
            this.renderedAttachments = form.attachments
            binding.attachmentContainer.render(
                renderedAttachments,
                itemClick = itemClick,
                deleteClick = deleteClick
            )
        }
    }

    private fun openAttachment(uri: Uri) {
        openFileInApp(uri)
    }

    private fun showAttachmentsMessage() {
        binding.attachmentContainer.showSnackbar(stringResolver().getAttachmentUploadError())
    }

    /**
     * Shows the reply views and puts the input layout into its error state.
     */
    private fun showMessageMissing() {
        hideLoadingAndError()
        binding.replyMessageInputLayout.setErrorState(true, beaconColors())
    }

    /**
     * The attachments are taken from the container as it stands, not from the last rendered state.
     */
    private fun sendReply(message: String) {
        viewModel.dispatch(
            FormAction.SendReply(
                conversationId = conversationId,
                message = message,
                attachments = binding.attachmentContainer.getAttachments()
            )
        )
    }

    private fun hideLoadingAndError() {
        setReplyViewsVisible()
        binding.errorView.makeGone()
        binding.beaconLoading.makeGone()
    }

    /**
     * The blank state shows only the loading view, hides the keyboard and hides every reply view.
     */
    private fun showBlankState() {
        binding.beaconLoading.makeVisible()
        binding.beaconLoading.hideKeyboard()
        binding.errorView.makeGone()

        setReplyViewsVisible(false)
    }

    private fun setReplyViewsVisible(visible: Boolean = true) {
        binding.replyMessageInputLayout.setVisibleOrGone(visible)
        binding.attachmentContainer.setVisibleOrGone(visible)
        binding.replyBottomBar.setVisibleOrGone(visible)
    }

    /**
     * The error view's button retries by sending whatever text is in the field.
     */
    private fun showError(errorState: ViewState.Failure) {
        binding.errorView.setErrorType(
            ErrorView.ErrorType.BeaconViewStateError(
                errorState.error,
                ErrorView.ErrorAction(onButtonClick = {
                    val replyMessage = binding.replyMessage.text.toString()
                    sendReply(replyMessage)
                })
            )
        ).makeVisible()

        binding.beaconLoading.makeGone()
        binding.beaconLoading.hideKeyboard()
        setReplyViewsVisible(false)
    }

    private fun finishWithOk() {
        setResult(Activity.RESULT_OK)
        closeActivity()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 1009 with RESULT_OK yields a uri. Any other result leaves uri null,
        // and nothing is dispatched.
        val uri =
            if (requestCode == 1009 && resultCode == Activity.RESULT_OK) data.getDataUri() else null
        uri?.let { viewModel.dispatch(FormAction.AttachmentSelected(it)) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button closes the same way as back, keeping the draft.
        return if (item.itemId == android.R.id.home) {
            closeWithDraft()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Unlike states, these events are one-off actions such as closing, showing snackbars or
     * opening the picker.
     */
    override fun emitEvent(event: ViewEvent) {
        when (event) {
            is ComposeReplyEvent.CloseReplyScreen ->
                setResultAndClose(event.hasDraft)
            is ComposeReplyEvent.ShowMessageMissing -> showMessageMissing()
            is ComposeReplyEvent.OpenDocumentPicker -> openDocumentPicker()
            is ComposeReplyEvent.AttachmentUploadError -> showAttachmentError(event.exception)
            is ComposeReplyEvent.ShowAttachmentsMessage -> showAttachmentsMessage()
        }
    }

    companion object {

        /**
         * Starts the screen for a result with request code 99. The caller can get RESULT_OK, 100
         * or 101.
         */
        fun start(context: Activity, conversationId: String) {
            val intent = Intent(context, ComposeReplyActivity::class.java).apply {
                putExtra("com.melvinia.beacon.ui.EXTRA_MESSAGE", conversationId)
            }
            context.startActivityForResult(
                intent,
                99
            )
        }
    }
}
