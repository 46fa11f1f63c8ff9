package app.chat

import chat.ChatEventRepository
import chat.ChatIdGenerator
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient

class ChatStarter(
    private val chatApiClient: ChatApiClient,
    private val chatIdGenerator: ChatIdGenerator,
    private val eventRepository: ChatEventRepository,
    private val beaconDatastore: BeaconDatastore
) {
    suspend fun startChat(attachments: List<*>, email: String): Any {
        // Without a subject event, an empty string is sent as the subject rather than null.
        val subjectEvent = eventRepository.findSubjectEvent()

        // A fresh chat id comes from the generator on each start.
        return chatApiClient.startChat(
            chatId = chatIdGenerator.generateChatId(),
            subject = subjectEvent?.body.orEmpty(),
            attachments = attachments,
            email = email,
            sessionAttributes = beaconDatastore.sessionAttributes
        )
    }


}
