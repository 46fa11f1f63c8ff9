/*
 * A vertical list of attachment rows, rebuilt from a map keyed by file name. The map kept from the
 * last render is what getAttachments returns.
 */
package com.melvinia.beacon.internal.presentation.common.widget.attachment

import android.content.Context
import android.text.format.Formatter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.beacon.binding.AttachmentItemBinding
import app.empty.Attachment

/**
 * The files attached to a message or reply, one row each: open it, or remove it by its name.
 */
internal class AttachmentsContainerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

  private var attachments: Map<String, Attachment> = emptyMap()

  init {
    orientation = VERTICAL
  }

  /**
   * Returns a copy of the values in the map's iteration order.
   */
  fun getAttachments(): List<Attachment> = attachments.values.toList()

  fun render(
    attachments: Map<String, Attachment>,
    itemClick: (Attachment) -> Unit,
    deleteClick: (String) -> Unit
  ) {
    this.attachments = attachments
    // The rows are rebuilt from scratch on every render; an empty map leaves the view empty.
    removeAllViews()
    attachments.forEach { (fileName, attachment) ->
      val row = AttachmentItemBinding.inflate(LayoutInflater.from(context), this, true)
      row.fileName.text = fileName
      row.fileSize.text = Formatter.formatShortFileSize(context, attachment.documentFileCompat.length)
      row.root.setOnClickListener { itemClick(attachment) }
      // Deletion passes back the map key, the file name, not the Attachment.
      row.deleteButton.setOnClickListener { deleteClick(fileName) }
    }
  }
}
