/*
 * Implements ChatApiClient with canned data and no network. startChat and getChatEvent parse fixed
 * JSON assets through readFileAs and the ConverterProvider. getChat, addMessage and endChat build
 * an envelope in code from mockChatEnvelope and mockCustomer, after a suspending pause from
 * waitABit. Nothing is stored between calls, so the calls can run in any order and no result
 * reflects earlier messages or ended chats.
 */
package com.melvinia.beacon.internal.data.remote.chat

import android.content.res.AssetManager
import api.ConverterProvider
import com.melvinia.beacon.internal.data.extensions.nowUTCFormattedToApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.TimelineEvent
import com.squareup.moshi.Types
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.delay
import okio.BufferedSource
import okio.buffer
import okio.source
import timber.log.Timber

internal class MockChatApiClient(
    private val assetManager: AssetManager,
    private val parser: ConverterProvider
) : ChatApiClient {

    private fun <T> readFileAs(
        file: String,
        type: Class<T>
    ): T? {
        var source: BufferedSource? = null
        val result: T?
        try {
            val inputStream: InputStream = assetManager.open("json/$file.json")
            source = inputStream.source().buffer()
            // The cast to T? cannot be checked at runtime because of generic erasure, hence the
            // suppression.
            @Suppress("UNCHECKED_CAST")
            result = parser.serializerFor(type)
                .deserializeFrom(source) as T?
        } catch (e: IOException) {
            return null
        } finally {
            try {
                source?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * delay suspends the coroutine for 1500 ms without blocking the thread. startChat, getChat,
     * addMessage and endChat call it before returning.
     */
    private suspend fun waitABit() {
        delay(1500L)
    }

    /**
     * Both timestamps are set to now and endedAt is left empty; endChat sets endedAt.
     */
    private fun mockChatEnvelope(id: String) = ChatEnvelopeApi(
        id = id,
        updatedAt = nowUTCFormattedToApi(),
        createdAt = nowUTCFormattedToApi(),
        endedAt = "",
        agent = null,
        customer = mockCustomer(),
        pusher = listOf("pusher-private-55494", "pusher-presence-55494")
    )

    /**
     * A fixed customer, placed in every envelope that mockChatEnvelope builds.
     */
    private fun mockCustomer() = UserApi(
        displayName = "Boom broom",
        type = AuthorType.customer,
        id = 213,
        initials = "PH",
        photo = ""
    )

    private fun sampleAgentAuthor() = UserApi(
        displayName = "foo",
        type = AuthorType.agent,
        id = 2,
        photo = "https://cdn.example/users/sample-agent.jpg",
        initials = "SA"
    )

    /**
     * Only the subject is used, for logging; the returned envelope comes from the chat_envelope
     * asset, so its id is the asset's and not chatId. The !! throws if readFileAs returns null.
     */
    override suspend fun startChat(
        chatId: String,
        firstMessage: String,
        events: List<TimelineEvent>,
        deviceId: String?,
        sessionAttributes: Map<String, String>?
    ): ChatEnvelopeApi {
        Timber.d("Uploading chat with subject: \"$firstMessage\"")

        waitABit()

        return readFileAs("chat_envelope", ChatEnvelopeApi::class.java)!!
    }

    override suspend fun addAttachment(
        chatId: String,
        attachmentApi: ChatAttachmentApi
    ): ChatEventApi {
        TODO("AddAttachment not mocked!")
    }

    /**
     * Echoes chatId into a fresh envelope whose timestamps are the current time.
     */
    override suspend fun getChat(chatId: String): ChatEnvelopeApi {
        waitABit()

        return mockChatEnvelope(chatId)
    }

    /**
     * The message text is only logged and the envelope does not include it.
     */
    override suspend fun addMessage(
        chatId: String,
        messageId: String,
        message: String,
        attachments: List<ChatAttachmentApi>
    ): ChatEnvelopeApi {
        Timber.d("Uploading message: \"$message\"")

        waitABit()

        return mockChatEnvelope(chatId)
    }

    /**
     * Uses the fixed id "FOOBAR" and copy sets endedAt to now, so the result reads as ended.
     */
    override suspend fun endChat(): ChatEnvelopeApi {
        Timber.d("Ending chat on server")

        waitABit()

        return mockChatEnvelope("FOOBAR").copy(
            endedAt = nowUTCFormattedToApi()
        )
    }

    /**
     * Runs without waiting and re-reads event.json each call, replacing only its id, so any
     * eventId returns the same content.
     */
    override suspend fun getChatEvent(eventId: String) =
        readFileAs("event", ChatEventApi::class.java)!!.copy(id = eventId)

    override suspend fun getAllChatEvents(): List<ChatEventApi> {
        return listOf()
    }

    override suspend fun getAvailableAgents(): List<BeaconAgent> {
        // name and image come from the sample author, so the agent shows that author's
        // name and photo.
        val author = sampleAgentAuthor()
        // The "MK" fallback applies only when initials is null; the sample author has "SA". The
        // agent's id 1 differs from the author's id 2.
        return listOf(
            BeaconAgent(
                id = 1,
                name = author.displayName,
                initials = author.initials ?: "MK",
                image = author.photo
            )
        )
    }

    override fun pusherAuth(
        socketId: String,
        channelName: String
    ): Map<String, RealtimeChannelApi> {
        Types.newParameterizedType(Map::class.java,
            String::class.java, RealtimeChannelApi::class.java)

        return mapOf()
    }

    /**
     * Returns at once a customer-typed UserApi built positionally from 1 and three nulls.
     */
    override suspend fun sendBeaconClosedEvent(): UserApi  = UserApi(1, AuthorType.customer, null, null, null)

    /**
     * Returns a fixed count of 10.
     */
    override suspend fun getMessageEventCount(): Long  {
        return 10
    }

    override suspend fun rateChat(rating: Int, comments: String?) {
        // Not implemented!
    }
}
