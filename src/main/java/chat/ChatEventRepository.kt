package chat

import androidx.lifecycle.Transformations
import com.melvinia.beacon.internal.data.local.db.AttachmentDao
import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import com.melvinia.beacon.internal.data.local.db.UnfurledMediaDao
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus.FAILED
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus.RECEIVED
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus.SENT
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus.SUBJECT
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus.TO_UPLOAD
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus.WAITING_CHAT_CREATION
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.data.remote.chat.UnfurledMediaApi
import timber.log.Timber

/**
 * Keeps chat events in the local database and sends outgoing ones through the API client; the
 * status written with each row decides whether it still has to be sent.
 */
internal class ChatEventRepository(
    private val apiClient: ChatApiClient,
    private val datastore: ChatDatastore,
    private val eventDao: ChatEventDao,
    private val attachmentDao: AttachmentDao,
    private val unfurledMediaDao: UnfurledMediaDao,
    private val userRepository: UserRepository,
    private val mapper: ChatEventMapper
) {

    /**
     * TO_UPLOAD and FAILED are the only statuses treated as still needing a send, so a FAILED
     * event is sent again when it passes through storeAndUpload.
     */
    private fun needsUpload(status: ChatEventStatus) =
            status == TO_UPLOAD || status == FAILED

    private suspend fun storeAttachments(chatEventApi: ChatEventApi) {
        val attachments = chatEventApi.attachments
        // A null or empty attachment list writes nothing and leaves the event's last-modified mark
        // unchanged.
        if (!attachments.isNullOrEmpty()) {
            saveAttachments(attachments, chatEventApi.id)
        }
    }

    private suspend fun saveAttachments(
        attachmentsApi: List<ChatAttachmentApi>,
        eventId: String
    ) {
        // Each attachment row is tied to the event by its id; rows are inserted here, whereas
        // unfurled media below are upserted.
        val attachments = attachmentsApi.map { mapper.apiToAttachment(eventId, it) }
        attachments.forEach { attachmentDao.insertAttachment(it) }
        // The event is marked as modified only after all its attachment rows are written.
        touchEvent(eventId)
    }

    private suspend fun saveUnfurledMedia(chatEventApi: ChatEventApi) {
        val unfurledMedia = chatEventApi.unfurledMedia
        if (!unfurledMedia.isNullOrEmpty()) {
            Timber.d("saving unfurledMedia contains ${unfurledMedia.size}")
            saveUnfurledMediaList(unfurledMedia, chatEventApi.id)
        }
    }

    private suspend fun saveUnfurledMediaList(
        unfurledMediaListApi: List<UnfurledMediaApi>,
        eventId: String
    ) {
        val unfurledMediaList = unfurledMediaListApi.map {
            mapper.apiToUnfurledMedia(
                eventId,
                it
            )
        }
        // Because of the upsert, unfurled media received again for the same event replace the
        // existing rows instead of adding new ones.
        unfurledMediaList.forEach { unfurledMediaDao.upsert(it) }
        touchEvent(eventId)
    }

    private suspend fun uploadAttachment(
        eventId: String,
        attachmentApi: ChatAttachmentApi
    ) {
        // The server answers with its own event for the attachment, and that event replaces the
        // local one.
        val event = apiClient.addAttachment(
            datastore.chatId,
            attachmentApi
        )

        // The local attachment row and its event are removed first; the server's event is then
        // stored as SENT together with its own attachments.
        attachmentDao.delete(attachmentApi.id)

        eventDao.deleteEvent(eventId)
        storeEvent(event, SENT)

        // Only the first attachment of the returned event gets the local file URI copied from the
        // uploaded attachment, so the file on the device stays linked to the stored event.
        val firstAttachmentId = event.attachments?.first()?.id

        firstAttachmentId?.let {
            attachmentDao.updateLocalUri(it, attachmentApi.localUri)
        }
    }

    /**
     * distinctUntilChanged stops the LiveData from emitting when a new result equals the previous
     * one.
     */
    fun observeChatEvents() =
        Transformations.distinctUntilChanged(eventDao.observeChatEventsWithAuthor())

    suspend fun hasEvent(eventId: String) = eventDao.countWithId(eventId) > 0

    /* Store a ChatEvent into the local database immediately as RECEIVED */
    suspend fun receiveChatEvent(eventId: String) {
        val event = apiClient.getChatEvent(eventId)
        storeEvent(event, RECEIVED)
    }

    /* Store a ChatEvent into the local database and send it if its status still needs an upload */
    suspend fun storeAndUpload(event: ChatEventApi, status: ChatEventStatus) {
        storeEvent(event, status)
        if (needsUpload(status)) {
            sendMessage(event)
        }
    }

    suspend fun storeEvent(event: ChatEventApi, status: ChatEventStatus) {
        // Save the event's author
        event.author?.let { userRepository.saveUser(it) }

        // Store the event to the database now,
        // even if it needs to be uploaded first
        eventDao.upsert(
            mapper.apiToEvent(
                event = event,
                status = status
            )
        )

        if (event.type == ChatEventType.isTypingMessage) {
            // Do not save attachments or unfurled media if this event is
            // a typing event
            return
        }

        storeAttachments(event)
        saveUnfurledMedia(event)
    }

    suspend fun touchEvent(eventId: String) {
        eventDao.updateLastModified(eventId)
    }

    suspend fun reloadEvent(eventId: String) {
        // If no event with this id is stored, nothing is sent; otherwise the stored row is turned
        // back into an API event and sent again.
        eventDao.getEventWithAuthor(eventId)?.let { sendMessage(mapper.eventToApi(it)) }
    }

    suspend fun sendMessage(event: ChatEventApi) {
        val attachments = event.attachments

        try {
            // With attachments, only the first one is uploaded and the event body is not sent
            // through addMessage; without attachments, only the text body is sent.
            if (!attachments.isNullOrEmpty()) {
                // Upload the first attachment
                uploadAttachment(
                    eventId = event.id,
                    attachmentApi = attachments.first()
                )
            } else {
                apiClient.addMessage(datastore.chatId, event.id, event.body)

                // Update the status to SENT
                eventDao.updateStatus(event.id, SENT)
            }
        } catch (error: Throwable) {
            // Any failure marks the event FAILED before the error is rethrown, so the caller still
            // sees it and needsUpload later treats the event as resendable.
            eventDao.updateStatus(event.id, FAILED)
            throw error
        }
    }

    suspend fun loadWaitingChatEvents() =
        eventDao.loadChatEventsByStatus(WAITING_CHAT_CREATION)

    suspend fun updateEventAuthor(eventId: String, authorId: Long) =
        eventDao.updateAuthor(eventId, authorId)

    suspend fun deleteAllEvents() {
        eventDao.deleteAllRows()
    }

    suspend fun fetchAllChatEvents() = apiClient.getAllChatEvents()

    suspend fun countRemoteMessages() = eventDao.countRemoteMessageEvents()

    /**
     * Rewrites the row stored under currentId in place, giving it the new event's id, type, body,
     * creation time and status. Unlike storeEvent, it does not save the author or unfurled media.
     */
    suspend fun saveTypingEvent(
        event: ChatEventApi,
        status: ChatEventStatus,
        currentId: String
    ) {
        val localEvent = mapper.apiToEvent(
            event = event,
            status = status
        )

        eventDao.updateIsTypingEvent(
            newId = localEvent.id,
            type = localEvent.type,
            body = localEvent.body,
            createdAt = localEvent.createdAt,
            status = localEvent.status,
            oldId = currentId
        )

        // Attachments are saved under the new event id, which after the update above is the id of
        // the rewritten row.
        storeAttachments(event)
    }

    suspend fun deleteEvent(clientId: String) {
        eventDao.deleteEvent(clientId)
    }

    suspend fun sendClosedEvent() {
        apiClient.sendBeaconClosedEvent()
    }

    /**
     * Returns the first stored event with SUBJECT status, or null if there is none.
     */
    suspend fun findSubjectEvent() =
        eventDao.loadChatEventsByStatus(SUBJECT).firstOrNull()
}
