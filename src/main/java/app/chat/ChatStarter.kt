/*
 * Starts a chat through the API client using a newly generated chat id, the supplied timeline
 * events and device id, and the session attributes from the datastore. It returns the envelope the
 * API produces.
 */
package app.chat

import chat.ChatEventRepository
import chat.ChatIdGenerator
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatEnvelopeApi
import com.melvinia.beacon.internal.domain.model.TimelineEvent

internal class ChatStarter(
    private val chatApiClient: ChatApiClient,
    private val chatIdGenerator: ChatIdGenerator,
    private val eventRepository: ChatEventRepository,
    private val beaconDatastore: BeaconDatastore
) {
    suspend fun startChat(events: List<TimelineEvent>, deviceId: String?): ChatEnvelopeApi {
        // If there is no subject event or it has no body, the first message is an empty string.
        val subjectEvent = eventRepository.findSubjectEvent()

        return chatApiClient.startChat(
            chatId = chatIdGenerator.generateChatId(),
            firstMessage = subjectEvent?.body.orEmpty(),
            events = events,
            deviceId = deviceId,
            sessionAttributes = beaconDatastore.sessionAttributes
        )
    }


}
