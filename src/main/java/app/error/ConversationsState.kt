/*
 * Lists the view states of a conversation list: idle, empty, two email problems, or a page of
 * previews with a flag for further pages.
 */
package app.error

import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi

import app.viewmodel.ViewState

internal sealed class ConversationsState : ViewState {
    object Idle : ConversationsState()

    object Empty : ConversationsState()

    object InvalidEmail : ConversationsState()

    data class Conversations(
        val convos: List<ConversationPreviewApi>,
        val hasMorePages: Boolean
    ) : ConversationsState()

    /**
     * Has the same fields as Conversations but is a separate type, so a `when` over states handles
     * it in its own branch.
     */
    data class MoreConversations (
        val convos: List<ConversationPreviewApi>,
        val hasMorePages: Boolean
    ) : ConversationsState()

    object MissingEmail: ConversationsState()
}
