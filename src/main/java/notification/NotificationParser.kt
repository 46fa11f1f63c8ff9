/*
 * Maps push data to a ChatNotification by its twi_action value. Any other value, or a missing key,
 * gives UnknownNotification.
 */
package notification

internal class NotificationParser() {

    fun parse(data: Map<String, String>): ChatNotification {
        return when (data["twi_action"]) {
            // Matching cases delegate to fromMap, which can still throw if a required key is
            // absent.
            CHAT_AGENT_REPLY -> ChatNotification.BeaconChatReplyNotification.fromMap(data)
            CHAT_ENDED -> ChatNotification.BeaconChatEndedNotification.fromMap(data)
            CHAT_INACTIVITY -> ChatNotification.BeaconChatInactivityNotification.fromMap(data)
            else -> ChatNotification.UnknownNotification
        }
    }

    private companion object {
        const val CHAT_AGENT_REPLY = "BEACON_CHAT_AGENT_REPLY"
        const val CHAT_ENDED = "BEACON_CHAT_ENDED"
        const val CHAT_INACTIVITY = "BEACON_CHAT_INACTIVITY"
    }
}
