/*
 * Loads one conversation's timeline and whether it has a draft, turning any thrown exception into
 * an Error result instead of rethrowing it.
 */
package app.messaging

import app.repository.BeaconRepository
import drafts.DraftStore

internal class ConversationLoader(
    private val repository: BeaconRepository,
    private val draftsProvider: DraftStore
) {

    suspend fun loadConversation(conversationId: String): ConversationResult {
        return try {
            val timeline = repository.fetchConversation(conversationId)
            // Runs only after the fetch succeeds; a failure in either call yields Error.
            val hasDrafts = draftsProvider.hasDraft(conversationId)
            ConversationResult.Success(timeline, hasDrafts)
        } catch (exception: Exception) {
            ConversationResult.Error(exception)
        }
    }
}
