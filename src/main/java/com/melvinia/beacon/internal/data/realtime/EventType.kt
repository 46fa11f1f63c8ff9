/*
 * Lists the realtime chat event names and turns an incoming name back into its enum value, falling
 * back to Unsupported for any name not matched.
 */
package com.melvinia.beacon.internal.data.realtime

import androidx.annotation.Keep

@Keep
internal enum class EventType constructor(val eventName: String) {
    EVENT_ADDED("event-added"),
    MESSAGE_ADDED("message-added"),
    MESSAGE_UPDATED("message-updated"),
    CHAT_ENDED("chat-ended"),
    CHAT_ENDED_INACTIVE("chat-ended-inactive"),
    AGENT_JOINED("client-agent-joined-chat"),
    AGENT_LEFT("client-agent-left-chat"),
    USER_TYPING("client-user-typing"),
    USER_STOPPED_TYPING("client-user-typing-stopped"),
    CUSTOMER_INACTIVE("customer-inactive"),
    Unsupported("");

    override fun toString(): String = eventName

    companion object {

        /**
         * Matching is exact and case-sensitive: "message-added" gives MESSAGE_ADDED, while
         * "Message-Added" or "user-typing" gives Unsupported; a new constant also needs its own
         * branch here.
         */
        fun fromEventName(eventName: String): EventType {
            return when (eventName) {
                MESSAGE_ADDED.eventName -> MESSAGE_ADDED
                MESSAGE_UPDATED.eventName -> MESSAGE_UPDATED
                CHAT_ENDED.eventName -> CHAT_ENDED
                CHAT_ENDED_INACTIVE.eventName -> CHAT_ENDED_INACTIVE
                AGENT_JOINED.eventName -> AGENT_JOINED
                AGENT_LEFT.eventName -> AGENT_LEFT
                EVENT_ADDED.eventName -> EVENT_ADDED
                USER_TYPING.eventName -> USER_TYPING
                USER_STOPPED_TYPING.eventName -> USER_STOPPED_TYPING
                CUSTOMER_INACTIVE.eventName -> CUSTOMER_INACTIVE
                else -> Unsupported
            }
        }
    }
}
