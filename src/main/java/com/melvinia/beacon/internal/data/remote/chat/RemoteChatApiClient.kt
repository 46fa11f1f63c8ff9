/*
 * Sends the chat feature's requests to the remote chat service and unwraps each reply with
 * getOrThrow, so a failed call reaches the caller as an exception. Every call except the agent
 * lookup builds a bearer header from the token in the chat datastore at call time. Several calls
 * also take the chat id from that datastore instead of a parameter, so both values must be stored
 * before those calls are made. Event history is fetched by a recursive page walk into one shared
 * list.
 */
package com.melvinia.beacon.internal.data.remote.chat

import app.beacon.attachments.AttachmentUploader
import chat.ChatDatastore
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.TimelineEvent
import okhttp3.MultipartBody
import java.io.FileNotFoundException

internal class RemoteChatApiClient(
    private val datastore: BeaconDatastore,
    private val chatApiService: ChatApiService,
    private val chatDatastore: ChatDatastore,
    private val attachmentHelper: AttachmentUploader
) : ChatApiClient {

    companion object {
        /**
         * Paging starts at 1, not 0.
         */
        private const val FIRST_PAGE = 1
    }

    // Keeps requesting the next page until the server reports no more results.
    private suspend fun getChatEventsWithPagination(
        page: Int,
        totalResults: MutableList<ChatEventApi>
    ): List<ChatEventApi> {
        // The page sent is the one passed in; later pages come from the page number the server
        // reports, plus one.
        val response = chatApiService
            .getChatEvents(
                createChatAuthHeader(),
                chatDatastore.chatId,
                page
            )
            .getOrThrow()

        // Every level appends to the same list, so the final list holds the pages in request
        // order.
        totalResults.addAll(response.results)

        return if (response.pagination.hasMore) {
            // Example: page 1 replies hasMore true, so page 2 is requested; page 2 replies false,
            // so the list with both pages' results is returned. A failure on any page throws, and
            // the pages already collected are lost to the caller.
            getChatEventsWithPagination(
                response.pagination.page + 1,
                totalResults
            )
        } else {
            totalResults
        }
    }

    private fun createRealtimeAuthRequestBody(
        socketId: String,
        channelName: String
    ): MultipartBody {
        // The form carries one socket id and a single channel under index 0.
        return MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("socket_id", socketId)
            .addFormDataPart("channel_name[0]", channelName)
            .build()
    }

    private fun createChatAuthHeader(): String {
        // The token is read on each call, so a token stored later applies to the next request.
        return "Bearer ${chatDatastore.chatToken}"
    }

    /**
     * Agent lookup sends the beacon and install ids instead of the bearer header.
     */
    override suspend fun getAvailableAgents(): List<BeaconAgent> {
        return chatApiService
            .availableAgents(
                datastore.beaconId,
                datastore.installId
            )
            .getOrThrow().agents
    }

    @Throws(ChatApiThrowable::class)
    override suspend fun startChat(
        chatId: String,
        firstMessage: String,
        events: List<TimelineEvent>,
        deviceId: String?,
        sessionAttributes: Map<String, String>?
    ): ChatEnvelopeApi {

        // Timeline events are converted to their API form before sending; the third body field is
        // always sent empty.
        val convertedEvents = TimelineEvent.convertTimelineEventListForApi(events)

        return chatApiService.startChat(
            createChatAuthHeader(),
            chatId,
            StartChatRequestBodyApi(
                firstMessage,
                convertedEvents,
                emptyList(),
                deviceId,
                sessionAttributes
            )
        ).getOrThrow()
    }

    override suspend fun getChat(chatId: String): ChatEnvelopeApi {
        return chatApiService
            .getChat(createChatAuthHeader(), chatId).getOrThrow()
    }

    override suspend fun addMessage(
        chatId: String,
        messageId: String,
        message: String,
        attachments: List<ChatAttachmentApi>
    ): ChatEnvelopeApi {
        return chatApiService.addMessage(
            createChatAuthHeader(),
            chatId,
            messageId,
            AddMessageRequestBodyApi(messageId, message, attachments)
        ).getOrThrow()
    }

    override suspend fun addAttachment(chatId: String, attachmentApi: ChatAttachmentApi): ChatEventApi {
        // Without a local uri, this throws before any request is sent.
        val localUri = attachmentApi.localUri ?: throw FileNotFoundException()
        val attachmentPart = attachmentHelper.createFormPart(localUri, attachmentApi.name)
        return chatApiService.addAttachments(createChatAuthHeader(), chatId, attachmentPart).getOrThrow()
    }

    override suspend fun endChat(): ChatEnvelopeApi {
        // Ends the chat whose id is stored in the datastore, not one passed in.
        return chatApiService.endChat(createChatAuthHeader(), chatDatastore.chatId).getOrThrow()
    }

    override suspend fun getChatEvent(eventId: String): ChatEventApi {
        return chatApiService.getChatEvent(
            createChatAuthHeader(),
            chatDatastore.chatId,
            eventId
        ).getOrThrow()
    }

    override suspend fun getAllChatEvents(): List<ChatEventApi> {
        return getChatEventsWithPagination(FIRST_PAGE, mutableListOf())
    }

    @Throws(ChatApiThrowable::class)
    override fun pusherAuth(socketId: String, channelName: String): Map<String, RealtimeChannelApi> {
        // Unlike the other methods this is not suspending; execute blocks the calling thread until
        // the reply arrives.
        return chatApiService
            .pusherAuth(createChatAuthHeader(), createRealtimeAuthRequestBody(socketId, channelName))
            .execute()
            .getOrThrow()
    }

    override suspend fun sendBeaconClosedEvent(): UserApi = chatApiService.sendBeaconClosedEvent(
        createChatAuthHeader(),
        chatDatastore.chatId
    ).getOrThrow()

    override suspend fun getMessageEventCount(): Long {

        // The counts come keyed by chat id. A reply with no entry for the current chat reads as 0.
        return chatApiService.getCount(createChatAuthHeader(), chatDatastore.chatId)
            .getOrThrow()
            .results[chatDatastore.chatId]
            ?: 0L
    }

    override suspend fun rateChat(rating: Int, comments: String?) {
        // Null comments are sent as an empty string. The reply is discarded, so only a failure
        // reaches the caller.
        chatApiService.rateChat(
            createChatAuthHeader(),
            chatDatastore.chatId,
            ChatRatingRequestBodyApi(comments.orEmpty(), rating)
        ).getOrThrow()
    }
}
