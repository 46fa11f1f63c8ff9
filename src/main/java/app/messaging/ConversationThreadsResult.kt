/*
 * Outcome of a thread-page fetch: the threads and whether more pages follow, or the caught
 * throwable.
 */
package app.messaging

import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi

internal sealed class ConversationThreadsResult {
    data class Success(val threads: ConversationThreadsApi, val hasMore: Boolean) : ConversationThreadsResult()
    data class Error(val throwable: Throwable) : ConversationThreadsResult()
}
