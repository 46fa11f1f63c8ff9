/*
 * Uploads the events stored as waiting for chat creation. Each event gets the loaded user as its
 * author, is mapped to API form and is sent through the repository. A user id with no stored user
 * makes the call return without uploading anything.
 */
package app.chat

import chat.ChatEventRepository
import chat.ChatEventMapper
import chat.UserRepository
import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import com.melvinia.beacon.internal.data.local.db.UserDB
import timber.log.Timber

//Called after a chat is successfully created
internal class UploadEventsPostChatCreationUseCase(
    private val chatEventRepository: ChatEventRepository,
    private val chatUserRepository: UserRepository,
    private val mapper: ChatEventMapper
) {
    private suspend fun uploadEventsForUser(user: UserDB) {

        val eventsMissingUser = chatEventRepository.loadWaitingChatEvents()

        // Each event's stored author is updated before the event is mapped and sent.
        eventsMissingUser.forEach { event ->
            chatEventRepository.updateEventAuthor(event.id, user.id)
            // Pairs the loaded event with the user so the mapper has the author to build the API
            // form.
            val eventFull = ChatEventDao.EventFull(event, user)
            val eventApi = mapper.eventToApi(eventFull)
            chatEventRepository.sendMessage(eventApi)
        }

        Timber.d("Uploaded ${eventsMissingUser.size} events now that chat has been created")
    }

    suspend fun uploadEventsForUserId(userId: Long) {
        val user = chatUserRepository.loadUser(userId) ?: return
        uploadEventsForUser(user)
    }
}
