/*
 * Models chat push payloads as a sealed family. Each concrete kind builds itself from a string map
 * with fromMap, and UnknownNotification covers anything else. Required keys are read with
 * getValue, which throws NoSuchElementException when a key is absent. Optional keys such as the
 * title and the agent details become null instead.
 */
package notification

import com.melvinia.beacon.internal.domain.model.BeaconNotification

sealed class ChatNotification : BeaconNotification {

    /**
     * An empty companion lets extension functions be declared on ChatNotification itself.
     */
    companion object

    object UnknownNotification : ChatNotification()

    data class BeaconChatReplyNotification(
        val action: String,
        val chatId: String,
        val eventId: String,
        val title: String?,
        val body: String,
        val agentName: String?,
        val agentPhotoUrl: String?
    ) : ChatNotification() {
        companion object {
            /**
             * A map lacking twi_title still parses with a null title, but a map lacking eventId
             * throws.
             */
            fun fromMap(data: Map<String, String>) = BeaconChatReplyNotification(
                action = data.getValue("twi_action"),
                chatId = data.getValue("chatId"),
                eventId = data.getValue("eventId"),
                title = data["twi_title"],
                body = data.getValue("twi_body"),
                agentName = data["agentDisplayName"],
                agentPhotoUrl = data["agentPhotoUrl"]
            )
        }
    }

    data class BeaconChatEndedNotification(
        val action: String,
        val chatId: String,
        val body: String
    ) : ChatNotification() {
        companion object {
            /**
             * Needs twi_action, chatId and twi_body; a missing key throws.
             */
            fun fromMap(data: Map<String, String>) = BeaconChatEndedNotification(
                action = data.getValue("twi_action"),
                chatId = data.getValue("chatId"),
                body = data.getValue("twi_body")
            )
        }
    }

    data class BeaconChatInactivityNotification(
        val action: String,
        val chatId: String,
        val body: String
    ) : ChatNotification() {
        companion object {
            /**
             * Reads the same three required keys as the ended notification.
             */
            fun fromMap(data: Map<String, String>) = BeaconChatInactivityNotification(
                action = data.getValue("twi_action"),
                chatId = data.getValue("chatId"),
                body = data.getValue("twi_body")
            )
        }
    }
}
