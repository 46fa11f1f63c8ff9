/*
 * A composer bar that tracks three flags: whether attaching is offered, whether an upload is in
 * progress, and whether the input holds text. show sets the mode and the listeners and may be
 * called for every state. showLoading flips the upload flag. Both end in renderAttachment, which
 * chooses between the progress bar and the attach icon. Text changes feed the typing listener that
 * was passed to show.
 */
package com.melvinia.beacon.internal.presentation.common.widget.chat

import android.content.Context
import android.net.Uri
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.beacon.binding.ChatComposerBottomBarBinding
import app.ui.extensions.makeVisible
import app.ui.extensions.setVisibleOrGone

/**
 * The chat's composer: the message input (or the email asked for before a chat starts), attach
 * and send, and a progress in place of the attach icon while an attachment uploads.
 */
class ChatComposerBottomBar @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  private val binding = ChatComposerBottomBarBinding.inflate(LayoutInflater.from(context), this, true)

  private var attachmentsShown = false
  private var loading = false
  /**
   * The last reported typing state; it starts false, which matches an empty input.
   */
  private var typing = false
  private var typingListener: (Boolean) -> Unit = {}

  /**
   * The text typed so far.
   */
  val messageInput: String
    get() = binding.messageInput.text?.toString().orEmpty()

  init {
    binding.messageInput.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

      // Only a change between empty and not empty is reported, not every key.
      override fun afterTextChanged(s: Editable?) {
        // Example: typing "h" then "i" reports true once, and deleting both reports false once.
        // clearInput also lands here, so clearing the input after a send reports false.
        val isTyping = !s.isNullOrEmpty()
        if (isTyping != typing) {
          typing = isTyping
          typingListener(isTyping)
        }
      }
    })
  }

  /**
   * Shows the bar. The attach icon is offered only when attachments are enabled and no email is
   * asked for; while an email is required, the input takes an email address.
   */
  fun show(
    enableAttachments: Boolean,
    onAttachmentClick: () -> Unit,
    emailRequired: Boolean,
    isTyping: (Boolean) -> Unit,
    onSendClick: () -> Unit,
    onAttachmentSelected: (Uri) -> Unit
  ) {
    attachmentsShown = enableAttachments && !emailRequired
    // The newest listener replaces the old one. The typing flag is not reset, so the new listener
    // hears of a change only at the next switch between empty and not empty.
    typingListener = isTyping
    val inputType = if (emailRequired) {
      InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    } else {
      InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
    }
    // Set only on a change: every state renders the bar again, and resetting it restarts the IME.
    if (binding.messageInput.inputType != inputType) {
      binding.messageInput.inputType = inputType
    }
    // Content that the input reports through its media listener is passed on to
    // onAttachmentSelected as a Uri.
    binding.messageInput.mediaListener = object : KeyboardAttachmentListener {
      override fun onMediaSelected(uri: Uri) = onAttachmentSelected(uri)
    }
    binding.chatAttachmentIcon.setOnClickListener { onAttachmentClick() }
    binding.sendButton.setOnClickListener { onSendClick() }
    renderAttachment()
    makeVisible()
  }

  /**
   * After loading ends, the attach icon comes back only if the last show call enabled it.
   */
  fun showLoading(show: Boolean) {
    loading = show
    renderAttachment()
  }

  fun clearInput() {
    binding.messageInput.text?.clear()
  }

  private fun renderAttachment() {
    binding.progressBar.setVisibleOrGone(loading)
    // Example: attachments shown while loading gives the progress bar only; shown and idle gives
    // the icon only; not shown gives neither unless loading.
    binding.chatAttachmentIcon.setVisibleOrGone(attachmentsShown && !loading)
  }
}
