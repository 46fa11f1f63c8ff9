/*
 * Compares the server's message event count with the number of remote messages stored locally, and
 * starts a full event sync only when the server reports more.
 */
package sync

import chat.ChatEventRepository
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import app.chat.UserEventSyncer
import timber.log.Timber

internal class EventRefresher(
    private val chatApiClient: ChatApiClient,
    private val eventsRepository: ChatEventRepository,
    private val refreshEventsUseCase: UserEventSyncer
) {
    suspend fun refreshEventsIfNeeded() {
        val countAPI = chatApiClient.getMessageEventCount()
        val countDB = eventsRepository.countRemoteMessages()
        // For example, API 5 with DB 3 syncs, while API 3 with DB 3 does not; a server count of
        // zero never syncs.
        if (countAPI > 0 && countAPI > countDB) {
            logAndRefreshEvents(countAPI, countDB)
        } else {
            Timber.d("Event refresh not needed. CountAPI: $countAPI CountDB: $countDB")
        }
    }

    private suspend fun logAndRefreshEvents(
        countAPI: Long,
        countDB: Int
    ) {
        Timber.d("Event refreshing as CountAPI: $countAPI is more than CountDB: $countDB")
        refreshEventsUseCase.syncEvents()
    }
}
