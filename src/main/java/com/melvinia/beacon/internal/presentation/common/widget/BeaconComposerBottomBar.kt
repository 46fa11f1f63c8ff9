/*
 * A bar inflated from its layout; render sets whether the attach button shows and rewires both
 * click listeners.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.beacon.binding.ComposerBottomBarBinding
import app.ui.extensions.setVisibleOrGone

/**
 * The bar under the message and reply forms: attach a file (when the form allows it) and send.
 */
class BeaconComposerBottomBar @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  private val binding = ComposerBottomBarBinding.inflate(LayoutInflater.from(context), this, true)

  /**
   * Each call replaces the previous listeners. The attach listener is set even when its button is
   * gone, where it can't be clicked.
   */
  fun render(showAttachmentButton: Boolean, attachmentClick: () -> Unit, sendClick: () -> Unit) {
    binding.addAttachment.setVisibleOrGone(showAttachmentButton)
    binding.addAttachment.setOnClickListener { attachmentClick() }
    binding.sendButton.setOnClickListener { sendClick() }
  }
}
