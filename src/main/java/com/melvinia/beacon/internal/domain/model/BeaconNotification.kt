package com.melvinia.beacon.internal.domain.model

/**
 * The companion holds the payload keys and action values used to recognise and parse Beacon
 * pushes.
 */
internal interface BeaconNotification {

    companion object {

        /**
         * Only action, body and title carry the twi_ prefix; the remaining keys are matched
         * exactly as written.
         */
        const val KEY_ACTION = "twi_action"
        const val KEY_BODY = "twi_body"
        const val KEY_TITLE = "twi_title"

        const val KEY_CONVERSATION_ID = "conversationId"
        const val KEY_MAILBOX_ID = "mailboxId"
        const val KEY_AGENT_NAME = "agentDisplayName"
        const val KEY_AGENT_PHOTO_URL = "agentPhotoUrl"

        /**
         * Indicates an [BeaconConversationReplyNotification]
         * constructed from a new reply from an agent in a conversation thread
         * */
        const val ACTION_AGENT_REPLY_CONVERSATION = "BEACON_THREAD_REPLY"

        /**
         * Action of a new reply from an agent in a chat
         * */
        const val ACTION_AGENT_REPLY_CHAT = "BEACON_CHAT_AGENT_REPLY"

        /**
         * Action sent when the chat has ended
         * */
        const val ACTION_CHAT_ENDED = "BEACON_CHAT_ENDED"

        /**
         * Action sent on chat inactivity
         * */
        const val ACTION_CHAT_INACTIVITY = "BEACON_CHAT_INACTIVITY"

        /**
         * The set of all actions treated as chat notifications
         * */
        private val SUPPORTED_CHAT_ACTIONS = setOf(
            ACTION_CHAT_INACTIVITY,
            ACTION_CHAT_ENDED,
            ACTION_AGENT_REPLY_CHAT,
        )

        /**
         * True for a thread reply or any chat action; a null map or a missing action gives false.
         */
        fun isBeaconNotification(data: Map<String, String>?): Boolean {
            return isConversation(data) || isChat(data)
        }

        fun isConversation(data: Map<String, String>?): Boolean {
            return data?.get(BeaconNotification.KEY_ACTION) == BeaconNotification.ACTION_AGENT_REPLY_CONVERSATION
        }

        fun isChat(data: Map<String, String>?): Boolean {
            // A null map or missing key yields null, which is never in the set, so this returns
            // false.
            return data?.get(BeaconNotification.KEY_ACTION) in SUPPORTED_CHAT_ACTIONS
        }
    }
}
