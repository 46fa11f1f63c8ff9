/*
 * Fetches one page of a conversation's threads, returning Success with the paging flag lifted out,
 * or Error holding the caught exception.
 */
package app.messaging

import app.repository.BeaconRepository

internal class ConversationThreadsFetcher(private val repository: BeaconRepository) {

    suspend fun fetchThreads(conversationId: String, page: Int): ConversationThreadsResult {
        return try {
            val threads = repository.loadThreads(conversationId, page)
            // Same value as threads.paging.hasMore, exposed as its own field on Success.
            val hasMore = threads.paging.hasMore
            ConversationThreadsResult.Success(threads, hasMore)
        } catch (exception: Exception) {
            ConversationThreadsResult.Error(exception)
        }
    }
}
