/*
 * Outcome of loading a conversation: the conversation with its draft flag, or the caught
 * throwable.
 */
package app.messaging

import com.melvinia.beacon.internal.domain.model.ConversationApi

internal sealed class ConversationResult {
    data class Success(val conversation: ConversationApi, val hasDraft: Boolean) : ConversationResult()
    data class Error(val throwable: Throwable) : ConversationResult()
}
