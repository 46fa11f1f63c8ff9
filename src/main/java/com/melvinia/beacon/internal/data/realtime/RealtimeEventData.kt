/*
 * Sealed set of realtime chat events; each subtype carries only the ids, reason, agent or flag it
 * needs, and plain objects cover customer inactivity, unsupported events and parse failures.
 */
package com.melvinia.beacon.internal.data.realtime

import androidx.annotation.Keep
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import app.chat.session.ChatStateHolder

@Keep
internal sealed class RealtimeEventData {

    /**
     * Message events hold chat and event ids, not message content.
     */
    data class AddMessage(
        val chatId: String,
        val eventId: String
    ) : RealtimeEventData()

    data class UpdateMessage(
        val chatId: String,
        val eventId: String
    ) : RealtimeEventData()

    data class EndChat(
        val chatId: String,
        val reason: ChatStateHolder.EndReason
    ) : RealtimeEventData()

    data class AgentJoined(
        val agent: UserApi
    ) : RealtimeEventData()

    data class AgentLeft(
        val chatId: String
    ) : RealtimeEventData()

    data class AgentTyping(val isNote: Boolean) : RealtimeEventData()

    data class AgentTypingStopped(val isNote: Boolean) : RealtimeEventData()

    object InactivityCustomer : RealtimeEventData()

    object Unsupported : RealtimeEventData()

    object ParsingError : RealtimeEventData()
}
