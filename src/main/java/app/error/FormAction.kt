/*
 * Actions for a conversation's reply form: loading, validating, sending with attachments, closing
 * with a draft, and picking or removing attachments.
 */
package app.error

import android.net.Uri
import app.empty.Attachment
import app.viewmodel.Action

internal sealed class FormAction: Action {
    data class LoadForm(val conversationId: String): FormAction()
    /**
     * Closing carries the unsent text so the draft goes out with the close action.
     */
    data class CloseScreen(val conversationId: String, val draft: String) :
        FormAction()

    data class SendReply(
        val conversationId: String,
        val message: String,
        val attachments: List<Attachment>
    ) : FormAction()

    data class ValidateForm(val message: String) : FormAction()
    data object OpenAttachmentFilePicker : FormAction()
    data class AttachmentSelected(val fileUri: Uri) : FormAction()
    /**
     * The file name is the only value here that identifies the attachment to delete.
     */
    data class DeleteAttachment(val fileName: String) : FormAction()
}
