/*
 * Loads a page of conversation previews, drops those without threads, and flags whether more pages
 * exist and whether this was the first page; repository failures propagate uncaught.
 */
package app.messaging

import app.repository.BeaconRepository
import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi
import com.melvinia.beacon.internal.domain.model.Page

internal class ConversationsPageLoader(private val repository: BeaconRepository) {

    suspend fun loadConversationsPage(page: Int): ConversationsResult {
        val conversationsPage = repository.fetchConversations(page)
        return ConversationsResult(
            conversations = filterConversationsWithThreads(conversationsPage.items),
            hasMorePages = conversationsPage.paging.hasMore,
            initLoad = page == Page.FIRST
        )
    }

    private fun filterConversationsWithThreads(conversations: List<ConversationPreviewApi>): List<ConversationPreviewApi> {
        // Counts 0, 2, 1 keep two; paging ignores filtering, so an emptied page may still report
        // more.
        return conversations.filter { it.threadCount > 0 }
    }

    companion object
}
