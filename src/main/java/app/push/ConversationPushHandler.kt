/*
 * Parses a conversation-reply push payload, shows it through the notifier and reports success as a
 * boolean, so a router can ask isConversationNotification first and then call handlePush.
 */
package app.push

import app.notifications.ConversationNotifier
import com.melvinia.beacon.internal.domain.model.BeaconConversationReplyNotification
import com.melvinia.beacon.internal.domain.model.BeaconNotification
import timber.log.Timber

internal class ConversationPushHandler(
    private val displayer: ConversationNotifier
) : PushEventProcessor {

    /**
     * handlePush never runs this check itself, so callers must filter payloads with it before
     * handing them over.
     */
    fun isConversationNotification(data: Map<String, String>): Boolean =
        BeaconNotification.isConversation(data)

    override fun handlePush(data: Map<String, String>): Boolean {
        return try {
            // A RuntimeException from parsing or showing is caught below, so the caller gets false
            // instead of a crash.
            val notification = BeaconConversationReplyNotification.from(data)
            displayer.showConversationReply(notification)
            // True is returned only after the reply was actually shown.
            true
        } catch (error: RuntimeException) {
            // Only the exception message is logged at info level, without the stack trace.
            Timber.i("Cannot process push payload. ${error.message}")
            false
        }
    }
}
