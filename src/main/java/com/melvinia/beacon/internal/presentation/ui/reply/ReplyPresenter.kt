/*
 * Runs the reply form: the form is loaded once, reused on later LoadForm actions, and every change
 * goes through renderForm. CloseScreen keeps a non-blank draft and deletes a blank one before
 * closing. SendReply validates, refuses a second send while sending is true, blanks the screen and
 * launches the send coroutine. Attachments are prepared in scope and added only once a form is
 * held.
 */
package com.melvinia.beacon.internal.presentation.ui.reply

import androidx.lifecycle.LifecycleOwner
import app.error.FormAction
import app.messaging.SendMessageUseCase
import app.viewmodel.Action
import app.viewmodel.BaseViewModel
import app.viewmodel.ViewState
import attachment.SaveUploadedAttachments
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import conversation.ConversationDraftLoader
import drafts.DraftStore
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The reply screen's view model: the form with its draft, the picked attachments, sending, and
 * keeping or dropping the draft on close.
 */
internal class ReplyPresenter(
  private val draftLoader: ConversationDraftLoader,
  val sendMessageUseCase: SendMessageUseCase,
  private val saveUploadedAttachments: SaveUploadedAttachments,
  private val draftStore: DraftStore
) : BaseViewModel() {

  private val scope = CoroutineScope(
    SupervisorJob() + Dispatchers.Main + ReplyExceptionHandler(CoroutineExceptionHandler, this)
  )

  /**
   * Null until the first LoadForm; before that, attachment changes are ignored and validation
   * stores nothing.
   */
  private var form: ReplyState.Form? = null
  /**
   * Set true when a send starts; only setSending lowers it again.
   */
  private var sending = false

  fun setSending(sending: Boolean) {
    this.sending = sending
  }

  override fun reduce(action: Action, viewState: ViewState) {
    when (action) {
      is FormAction.LoadForm -> renderForm(form ?: draftLoader.loadForm(action.conversationId))
      is FormAction.CloseScreen -> {
        // Whitespace counts as blank: a draft of spaces removes the stored draft and closes with
        // CloseReplyScreen(false).
        val hasDraft = action.draft.isNotBlank()
        if (hasDraft) draftStore.saveDraft(action.conversationId, action.draft)
        else draftStore.removeDraft(action.conversationId)
        emitEvent(ComposeReplyEvent.CloseReplyScreen(hasDraft))
      }
      is FormAction.ValidateForm -> validate(action.message)
      is FormAction.SendReply -> if (validate(action.message) && !sending) {
        setSending(true)
        // Set before the launch so the form is not shown while sending.
        setState(ReplyState.BlankState)
        scope.launch {
          SendMessageCoroutine(this@ReplyPresenter, action.conversationId, action.message, action.attachments)()
        }
      }
      is FormAction.OpenAttachmentFilePicker ->
        if (form?.contactFormConfigApi?.allowAttachments == true) {
          // A missing form or config counts as attachments not allowed.
          emitEvent(ComposeReplyEvent.OpenDocumentPicker)
        } else {
          emitEvent(ComposeReplyEvent.ShowAttachmentsMessage)
        }
      is FormAction.AttachmentSelected -> scope.launch {
        try {
          val attachment = saveUploadedAttachments(action.fileUri)
          // Keyed by file name, so a same-named file replaces the earlier one.
          form?.let { renderForm(it.copy(attachments = it.attachments + (attachment.getFileName() to attachment))) }
        } catch (exception: AttachmentUploadException) {
          emitEvent(ComposeReplyEvent.AttachmentUploadError(exception))
        }
      }
      is FormAction.DeleteAttachment ->
        form?.let { renderForm(it.copy(attachments = it.attachments - action.fileName)) }
    }
  }

  /** A blank reply is not sent; the screen marks the message field instead. */
  private fun validate(message: String): Boolean {
    val valid = message.isNotBlank()
    // Stored without setState, so the screen sees this formValid only with the next render.
    form = form?.copy(formValid = valid)
    if (!valid) emitEvent(ComposeReplyEvent.ShowMessageMissing)
    return valid
  }

  private fun renderForm(newForm: ReplyState.Form) {
    form = newForm
    setState(newForm)
  }

  override fun onCreate(owner: LifecycleOwner) {
    // The screen answers with LoadForm and the conversation id it was started with.
    if (currentState == ViewState.Initial) setState(ViewState.FormRequested)
  }
}
