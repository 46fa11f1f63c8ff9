/*
 * Declares the chat backend operations; each one declares ChatApiThrowable, which getOrThrow in
 * this package raises for failed responses.
 */
package com.melvinia.beacon.internal.data.remote.chat

import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.TimelineEvent

/**
 * Communication layer abstraction for the Chat API.
 * All communications with the Chat Backend service will be declared here.
 */
internal interface ChatApiClient {

    /**
     * Returns domain BeaconAgent objects directly rather than an API wrapper.
     */
    @Throws(ChatApiThrowable::class)
    suspend fun getAvailableAgents(): List<BeaconAgent>

    /**
     * Both deviceId and sessionAttributes are nullable, so a chat can start without either.
     */
    @Throws(ChatApiThrowable::class)
    suspend fun startChat(
        chatId: String,
        firstMessage: String,
        events: List<TimelineEvent>,
        deviceId: String?,
        sessionAttributes: Map<String, String>?
    ): ChatEnvelopeApi

    @Throws(ChatApiThrowable::class)
    suspend fun getChat(chatId: String): ChatEnvelopeApi

    /**
     * The attachments default of an empty list matches the default in AddMessageRequestBodyApi.
     */
    @Throws(ChatApiThrowable::class)
    suspend fun addMessage(chatId: String, messageId: String, message: String, attachments: List<ChatAttachmentApi> = emptyList()): ChatEnvelopeApi

    @Throws(ChatApiThrowable::class)
    suspend fun addAttachment(chatId: String, attachmentApi: ChatAttachmentApi): ChatEventApi

    /**
     * Takes no chat id, so the chat it ends is chosen by the implementation, not by the caller.
     */
    @Throws(ChatApiThrowable::class)
    suspend fun endChat(): ChatEnvelopeApi

    @Throws(ChatApiThrowable::class)
    suspend fun getChatEvent(eventId: String): ChatEventApi

    /**
     * Like endChat, it takes no chat id.
     */
    @Throws(ChatApiThrowable::class)
    suspend fun getAllChatEvents(): List<ChatEventApi>

    /**
     * This is the only member that is not suspend, so it runs synchronously on the calling thread.
     */
    @Throws(ChatApiThrowable::class)
    fun pusherAuth(socketId: String, channelName: String): Map<String, RealtimeChannelApi>

    /**
     * The result is nullable, so callers must handle a missing user.
     */
    @Throws(ChatApiThrowable::class)
    suspend fun sendBeaconClosedEvent(): UserApi?

    @Throws(ChatApiThrowable::class)
    suspend fun getMessageEventCount(): Long

    /**
     * Returns nothing on success, and comments may be null.
     */
    @Throws(ChatApiThrowable::class)
    suspend fun rateChat(rating: Int, comments: String?)
}
