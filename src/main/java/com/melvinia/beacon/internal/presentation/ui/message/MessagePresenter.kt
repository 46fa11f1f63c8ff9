/*
 * Drives the contact form as a reducer: each action emits a one-off event, saves the draft, or
 * builds a new form and renders it. The current form lives in form, and renders go through
 * renderForm so that the held form and the screen state agree. Validation actions flip one flag of
 * missingFields and recompute formValid. Loading, sending and attachment preparation run in scope,
 * switch to the IO dispatcher for the work and come back on the main dispatcher to render; loading
 * and sending first show LoadingEvent.
 */
package com.melvinia.beacon.internal.presentation.ui.message

import app.beacon.attachments.AttachmentUploader
import app.empty.EmptyStates
import app.extensions.EmailValidator
import app.form.MessageFormUseCase
import app.form.SaveFormDraftUseCase
import app.form.SendMessageUseCase
import app.viewmodel.Action
import app.viewmodel.BaseViewModel
import app.viewmodel.ViewState
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.melvinia.common.coroutines.DispatcherProvider
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.lifecycle.LifecycleOwner

/**
 * The contact form's view model: loads the form, checks each field as it loses focus, keeps the
 * picked attachments, saves the draft and sends the message.
 */
internal class MessagePresenter(
  private val isFromHome: Boolean,
  val getMessageFormUseCase: MessageFormUseCase,
  val sendMessageUseCase: SendMessageUseCase,
  private val saveFormDraftUseCase: SaveFormDraftUseCase,
  private val attachmentUploader: AttachmentUploader,
  private val dispatchers: DispatcherProvider
) : BaseViewModel() {

  /**
   * SupervisorJob keeps one failed launch from cancelling the others; the scope outlives a
   * rotation because onDestroy skips cancel then.
   */
  private val scope = CoroutineScope(SupervisorJob() + dispatchers.main)

  /** The form as last rendered; its attachments are the ones sent. */
  var form: MessageResult.Form = EmptyStates.getEmptyViewState()
    /**
     * Replaced through renderForm, except when sending rejects an attachment file name: then the
     * form drops that file but the screen shows the result state instead of the form.
     */
    private set

  override fun reduce(action: Action, viewState: ViewState) {
    // ClearAttachments changes nothing here; every other action maps to exactly one branch.
    when (action) {
      is MessageAction.LoadForm -> loadForm()
      is MessageAction.SendMessage -> sendMessage(action)
      // Once sent, the fields the screen still holds are no draft (sending cleared it).
      is MessageAction.SaveForm -> if (currentState !is MessageResult.MessageSent) {
        // Runs synchronously on the caller's thread, not in scope.
        saveFormDraftUseCase.saveFormFieldValues(action.formFieldValues)
      }
      is MessageAction.ResetForm, is MessageAction.DismissForm ->
        emitEvent(MessageEvent.CloseScreen(isFromHome))
      is MessageAction.AttachmentButtonClick, is MessageAction.OpenAttachmentPicker ->
        emitEvent(MessageEvent.OpenAttachmentPicker)
      is MessageAction.AttachmentSelected -> addAttachment(action)
      is MessageAction.DeleteAttachment -> renderForm(form.copy(attachments = form.attachments - action.fileName))
      is MessageAction.ClearAttachments -> Unit
      is MessageAction.ValidateMessage ->
        validate(form.missingFields.copy(isMessageMissing = action.message.isBlank()))
      is MessageAction.ValidateSubject -> validate(
        form.missingFields.copy(isSubjectMissing = form.contactFormConfigApi.showSubject && action.subject.isBlank())
      )
      is MessageAction.ValidateName -> validate(
        form.missingFields.copy(isNameMissing = form.contactFormConfigApi.showName && action.name.isBlank())
      )
      is MessageAction.ValidateEmail -> validate(
        form.missingFields.copy(isEmailMissing = form.isVisitor && !EmailValidator.isValid(action.email))
      )
      is MessageAction.ValidateCustomField -> {
        // Drops this field from the missing set first, then adds it back only when it is required
        // and blank; a blank optional field is never missing, and spaces count as blank.
        val others = form.missingFields.missingCustomFields - action.field
        val missing = action.field.required && action.value.value.isBlank()
        // Stored before validate runs, so the form that validate renders already carries the new
        // value.
        form = form.copy(customFieldValues = form.customFieldValues + (action.field to action.value))
        validate(form.missingFields.copy(missingCustomFields = if (missing) others + action.field else others))
      }
    }
  }

  private fun loadForm() {
    // The screen shows loading until renderForm replaces this state.
    setState(ViewState.LoadingEvent)
    launchSafely {
      // The form is fetched on the IO dispatcher; renderForm then runs back on the main dispatcher
      // of scope.
      val loaded = withContext(dispatchers.io) { LoadFormSuspendLambda(this@MessagePresenter).invokeTyped(this) }
      renderForm(loaded)
    }
  }

  private fun sendMessage(action: MessageAction.SendMessage) {
    setState(ViewState.LoadingEvent)
    launchSafely {
      val result = withContext(dispatchers.io) { SendMessageSuspendLambda(this@MessagePresenter, action).invokeTyped(this) }
      // Branches are tried in order, so the two specific results win over the general ViewState
      // branch even if they are ViewStates too; a validation error re-renders the held form with
      // the returned missing fields.
      when (result) {
        is MessageResult.FormValidationError -> renderForm(form.copy(missingFields = result.missingFields))
        is MessageResult.ValidateAttachmentFileName -> {
          // The rejected file leaves the held form, but the screen shows the result state, not the
          // updated form.
          form = form.copy(attachments = form.attachments - result.attachmentFileName)
          setState(result)
        }
        is ViewState -> setState(result)
      }
    }
  }

  private fun addAttachment(action: MessageAction.AttachmentSelected) {
    launchSafely {
      try {
        // Prepared off the main thread; attachments are keyed by file name, so a second file with
        // the same name replaces the first.
        val attachment = withContext(dispatchers.io) { attachmentUploader.prepareAttachment(action.fileUri) }
        renderForm(form.copy(attachments = form.attachments + (attachment.getFileName() to attachment)))
      } catch (exception: AttachmentUploadException) {
        // Only AttachmentUploadException becomes an event; any other failure reaches the handler
        // that launchSafely installs.
        emitEvent(MessageEvent.AttachmentErrorEvent(exception))
      }
    }
  }

  private fun validate(missingFields: app.empty.MissingFields) {
    // formValid follows isComplete of the new missing fields, so checking one field can turn the
    // whole form valid or invalid.
    renderForm(form.copy(missingFields = missingFields, formValid = missingFields.isComplete()))
  }

  private fun renderForm(newForm: MessageResult.Form) {
    form = newForm
    setState(newForm)
  }

  private fun launchSafely(block: suspend CoroutineScope.() -> Unit) {
    // Every coroutine of this presenter gets a handler built with this presenter.
    scope.launch(SendMessageExceptionHandler(CoroutineExceptionHandler, this), block = block)
  }

  override fun onCreate(owner: LifecycleOwner) {
    // A new screen (also after a rotation) shows the form held here, or loads it the first time.
    if (currentState == ViewState.Initial) reduce(MessageAction.LoadForm, currentState)
  }

  override fun onDestroy(owner: LifecycleOwner) {
    // A configuration change keeps work running; any other destroy, or an owner that is not an
    // Activity, cancels scope.
    if ((owner as? android.app.Activity)?.isChangingConfigurations != true) scope.cancel()
  }
}
