/*
 * Turns a realtime event name plus its encoded payload into one RealtimeEventData value. parse
 * maps the name to an EventType and dispatches to a private helper. Each helper deserializes the
 * payload with one of three serializers built from the ConverterProvider and checks the fields it
 * needs. A helper returns a specific result, ParsingError when those fields are missing, or
 * Unsupported for types or actions it does not handle. An Exception from any of these steps is
 * caught in parse, logged and returned as ParsingError instead of reaching the caller.
 */
package com.melvinia.beacon.internal.data.realtime

import api.ConverterProvider
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import app.chat.session.ChatStateHolder
import timber.log.Timber

/**
 * Parses RealTime Event's encoded data using [ConverterProvider]
 */
internal class RealtimeEventParser(
    parser: ConverterProvider
) {

    /**
     * The serializers are created once per parser and reused by every call; this wrapper
     * serializer serves the message, chat-ended and event-added payloads.
     */
    private val realTimeEventParser =
        parser.serializerFor(RealTimeEventApiWrapper::class.java)
    private val userApiParser =
        parser.serializerFor(UserApi::class.java)
    private val realTimeTypingEventParser =
        parser.serializerFor(RealTimeTypingEvent::class.java)

    private fun parseChatEnded(
        data: String,
        type: EventType
    ): RealtimeEventData {
        val chatId = parseRealTimeEventForChatId(data)
        // A null chat id and an empty chat id both count as a parse failure.
        return if (chatId.isNullOrEmpty()) {
            RealtimeEventData.ParsingError
        } else {
            // Only CHAT_ENDED_INACTIVE gives STALE_USER_ACTIVITY; CHAT_ENDED, and any other type
            // passed in, is treated as the agent ending the chat.
            val reason = if (type == EventType.CHAT_ENDED_INACTIVE) {
                ChatStateHolder.EndReason.STALE_USER_ACTIVITY
            } else {
                ChatStateHolder.EndReason.AGENT_END_CHAT
            }
            RealtimeEventData.EndChat(chatId, reason)
        }
    }

    private fun parseRealTimeEventForChatId(data: String): String? {
        // A null result passes the nullable cast and yields a null chat id. A result of another
        // type throws ClassCastException, which parse turns into ParsingError.
        val realTimeEvent = realTimeEventParser.deserialize(data) as RealTimeEventApiWrapper?
        return realTimeEvent?.data?.chatId
    }

    private fun parseTypingEvent(
        data: String,
        startedTyping: Boolean
    ): RealtimeEventData {
        // The user is only checked for presence; the result carries nothing from it but the
        // event's isNote flag.
        val realTimeEvent = realTimeTypingEventParser.deserialize(data) as RealTimeTypingEvent?
        return if (realTimeEvent == null || realTimeEvent.user == null) {
            RealtimeEventData.ParsingError
        } else {
            if (startedTyping) {
                RealtimeEventData.AgentTyping(realTimeEvent.isNote)
            } else {
                RealtimeEventData.AgentTypingStopped(realTimeEvent.isNote)
            }
        }
    }

    private fun parseEventAdded(data: String): RealtimeEventData {
        val realTimeEvent = realTimeEventParser.deserialize(data) as RealTimeEventApiWrapper?
        val action = realTimeEvent?.data?.action
        val chatId = realTimeEvent?.data?.chatId

        // Only null is rejected here, unlike parseMessage, so an empty chat id still reaches
        // AgentLeft.
        return if (action == null || chatId == null) {
            RealtimeEventData.ParsingError
        } else {
            // AGENT_DISCONNECTED is the only action acted on; every other action resolves to
            // Unsupported.
            when (EventAction.fromActionName(action)) {
                EventAction.AGENT_DISCONNECTED -> {
                    RealtimeEventData.AgentLeft(chatId)
                }
                else -> {
                    RealtimeEventData.Unsupported
                }
            }
        }
    }

    private fun parseAgentJoined(data: String): RealtimeEventData {
        val userInfo = userApiParser.deserialize(data) as UserApi?
        return if (userInfo?.id == null) {
            RealtimeEventData.ParsingError
        } else {
            RealtimeEventData.AgentJoined(userInfo)
        }
    }

    private fun parseMessage(
        data: String,
        type: EventType
    ): RealtimeEventData {
        val realTimeEvent = realTimeEventParser.deserialize(data) as RealTimeEventApiWrapper?
        val dataApi = realTimeEvent?.data
        val eventId = dataApi?.eventId
        val chatId = dataApi?.chatId
        // Both ids must be non-null and non-empty, otherwise the result is ParsingError.
        return if (eventId.isNullOrEmpty() || chatId.isNullOrEmpty()) {
            RealtimeEventData.ParsingError
        } else {
            // parse routes only MESSAGE_ADDED and MESSAGE_UPDATED here, so the else branch is not
            // reached from parse.
            when (type) {
                EventType.MESSAGE_ADDED -> {
                    RealtimeEventData.AddMessage(chatId, eventId)
                }
                EventType.MESSAGE_UPDATED -> {
                    RealtimeEventData.UpdateMessage(chatId, eventId)
                }
                else -> RealtimeEventData.Unsupported
            }
        }
    }

    fun parse(eventName: String, data: String): RealtimeEventData {
        return try {
            // The name lookup sits inside the try, so a failure there also ends as ParsingError.
            val type = EventType.fromEventName(eventName)
            when (type) {
                EventType.AGENT_JOINED -> {
                    parseAgentJoined(data)
                }
                EventType.MESSAGE_ADDED,
                EventType.MESSAGE_UPDATED -> parseMessage(data, type)
                EventType.CHAT_ENDED,
                EventType.CHAT_ENDED_INACTIVE -> parseChatEnded(data, type)
                EventType.EVENT_ADDED -> parseEventAdded(data)
                // Customer inactivity needs nothing from the payload, so data is not read.
                EventType.CUSTOMER_INACTIVE -> RealtimeEventData.InactivityCustomer
                EventType.USER_TYPING -> parseTypingEvent(data, true)
                EventType.USER_STOPPED_TYPING -> parseTypingEvent(data, false)
                else -> RealtimeEventData.Unsupported
            }
        } catch (e: Exception) {
            Timber.w("Error parsing the JSON from realtime event ${e.message}")
            RealtimeEventData.ParsingError
        }
    }
}
