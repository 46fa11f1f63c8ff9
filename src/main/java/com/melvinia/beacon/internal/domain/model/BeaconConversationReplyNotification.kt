/*
 * Builds a reply notification from a push message's string data map, reading the keys defined in
 * BeaconNotification.
 */
package com.melvinia.beacon.internal.domain.model

internal data class BeaconConversationReplyNotification(
    val action: String,
    val conversationId: String,
    val title: String?,
    val mailboxId: String?,
    val body: String,
    val agentName: String?,
    val agentPhotoUrl: String?,
) : BeaconNotification {

    companion object {

        /**
         * getValue throws NoSuchElementException when the action, conversation id or body key is
         * absent; title, mailbox id and both agent fields simply become null when missing.
         */
        fun from(data: Map<String, String>): BeaconConversationReplyNotification {
            return BeaconConversationReplyNotification(
                action = data.getValue(BeaconNotification.KEY_ACTION),
                conversationId = data.getValue(BeaconNotification.KEY_CONVERSATION_ID),
                title = data[BeaconNotification.KEY_TITLE],
                mailboxId = data[BeaconNotification.KEY_MAILBOX_ID],
                body = data.getValue(BeaconNotification.KEY_BODY),
                agentName = data[BeaconNotification.KEY_AGENT_NAME],
                agentPhotoUrl = data[BeaconNotification.KEY_AGENT_PHOTO_URL],
            )
        }
    }
}
