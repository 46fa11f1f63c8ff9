/*
 * Turns a page fetched by ConversationsPageLoader into a ConversationsState for the UI, returning
 * Idle without fetching when the datastore reports the user has no email.
 */
package app.form

import app.error.ConversationsState
import app.messaging.ConversationsPageLoader
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi
import com.melvinia.beacon.internal.domain.model.Page

internal class ConversationLoader(
    private val dataStore: BeaconDatastore,
    private val getConversationsUseCase: ConversationsPageLoader
) {

    suspend fun loadConversations(page: Int = Page.FIRST): ConversationsState {
        // With no email stored the loader is never called, so the requested page number has no
        // effect.
        if (!dataStore.userHasEmail()) return ConversationsState.Idle

        val state = getConversationsUseCase.loadConversationsPage(page)

        // An initial load replaces the whole list and can collapse to Empty; later pages are
        // always wrapped as MoreConversations, even when they hold no conversations.
        return if (state.initLoad)
            buildConversationsState(state.conversations, state.hasMorePages)
        else
            ConversationsState.MoreConversations(state.conversations, state.hasMorePages)
    }

    /**
     * An empty first page maps to Empty, not to an empty Conversations.
     */
    private fun buildConversationsState(
        conversations: List<ConversationPreviewApi>,
        hasMorePages: Boolean
    ) = if (conversations.isEmpty()) ConversationsState.Empty else ConversationsState.Conversations(
        convos = conversations,
        hasMorePages = hasMorePages
    )

}
