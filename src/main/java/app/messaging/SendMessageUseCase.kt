/*
 * Sends a reply to a conversation. sendMessage uploads the attachments, sends the message with the
 * uploaded files, clears the attachment cache, removes the conversation's draft, and then
 * identifies the customer. It subscribes to push for the conversation only when identification
 * reports Identified. Any Throwable from any of these steps becomes ReplyState.ErrorState,
 * including one thrown after apiClient.sendMessage has returned.
 */
package app.messaging

import app.empty.Attachment
import app.beacon.attachments.AttachmentUploader
import app.config.IdentifyCustomerUseCase
import beacon.api.ApiClient
import com.melvinia.beacon.internal.presentation.ui.reply.ReplyState
import drafts.DraftStore
import app.viewmodel.ViewState
import notification.PushSubscriptionDelegate

internal class SendMessageUseCase(
    private val apiClient: ApiClient,
    private val attachmentUploaderUseCase: UploadAttachmentsUseCase,
    private val draftsProvider: DraftStore,
    private val attachmentHelper: AttachmentUploader,
    private val pushSubscriptionDelegate: PushSubscriptionDelegate,
    private val identifyCustomerUseCase: IdentifyCustomerUseCase
) {
    suspend fun sendMessage(
        conversationId: String,
        message: String,
        attachments: List<Attachment>
    ): ViewState {
        return try {
            val fileAttachments = attachmentUploaderUseCase
                .uploadAttachments(attachments)

            apiClient.sendMessage(
                conversationId,
                message,
                fileAttachments
            )

            // This runs only after the send call returns, so the draft is kept when the upload or
            // the send throws.
            finishDraft(conversationId)

            val result = identifyCustomerUseCase.identify()

            if (result == IdentifyCustomerUseCase.IdentifyResult.Identified) {
                pushSubscriptionDelegate.subscribeToConversation(conversationId)
            }

            ReplyState.ReadyState
        } catch (error: Throwable) {
            ReplyState.ErrorState(error)
        }
    }

    private fun deleteDraft(conversationId: String) {
        draftsProvider.removeDraft(conversationId)
    }

    private suspend fun finishDraft(conversationId: String) {
        attachmentHelper.clearCache()
        deleteDraft(conversationId)
    }
}
