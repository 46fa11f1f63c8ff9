/*
 * Shows and refreshes the system notification for one conversation reply, under an id derived from
 * the conversation id. A reply updates the notification already shown for that conversation or
 * posts a new one, and an update that the renderer refuses falls back to posting. Every builder
 * and reply intent is tied to the conversation id, so a tap opens that conversation and the reply
 * receiver gets both the conversation id and the notification id.
 */
package app.notifications

import android.app.Notification
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import app.beacon.attachments.BeaconStrings
import com.melvinia.beacon.internal.domain.model.BeaconConversationReplyNotification
import com.melvinia.beacon.internal.presentation.push.receiver.ConversationNotificationReplyReceiver
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationActivity
import kotlin.math.absoluteValue
import notification.NotificationPoster
import notifications.NotificationRenderer

internal class ConversationNotifier(
    private val context: Context,
    private val notificationHelper: NotificationRenderer,
    private val stringResolver: BeaconStrings,
    private val androidNotifications: NotificationPoster

){

    /**
     * Each call makes a new builder whose tap opens ConversationActivity for this conversation, on
     * the general notification channel.
     */
    private fun createBuilder(conversationId: String): NotificationCompat.Builder {
        val pendingIntent = ConversationActivity.createIntent(context, conversationId)
        return notificationHelper.createBuilder(
            pendingIntent,
            stringResolver.getNotificationChannelId()
        )
    }

    fun showConversationReply(reply: BeaconConversationReplyNotification) {
        val notificationId = toNotificationId(reply.conversationId)
        val activeNotification = androidNotifications.findActiveNotification(notificationId)

        if (activeNotification == null) {
            postReply(notificationId, reply)
        } else {
            updateReply(activeNotification, notificationId, reply)
        }
    }

    /**
     * Needs both ids because the hashed notification id cannot rebuild the conversation intent.
     * Nothing happens when that notification is no longer shown, and the result of the update is
     * ignored.
     */
    fun updateMessage(
        notificationId: Int,
        conversationId: String,
        message: String
    ) {
        val activeNotification = androidNotifications.findActiveNotification(notificationId) ?: return

        notificationHelper.updateActiveNotification(
            id = notificationId,
            active = activeNotification,
            builder = createBuilder(conversationId),
            body = message,
            person = notificationHelper.createAgentPerson(),
            intent = replyIntent(notificationId, conversationId)
        )
    }

    fun cancelConversation(conversationId: String) {
        notificationHelper.cancelNotification(toNotificationId(conversationId))
    }

    private fun postReply(id: Int, reply: BeaconConversationReplyNotification) {
        val conversationId = reply.conversationId
        val builder = createBuilder(conversationId)
        val title = replyTitle(reply)

        notificationHelper.showNotification(
            id = id,
            builder = builder,
            title = title,
            body = reply.body,
            person = buildPerson(reply.agentName, reply.agentPhotoUrl),
            intent = replyIntent(id, conversationId)
        )
    }

    private fun updateReply(
        activeNotification: Notification,
        id: Int,
        reply: BeaconConversationReplyNotification
    ) {
        val conversationId = reply.conversationId
        val builder = createBuilder(conversationId)
        val title = replyTitle(reply)

        // Unlike the chat path, the title is also refreshed on update. A false result means the
        // notification was not updated, so it is posted anew under the same id.
        val wasUpdated = notificationHelper.updateActiveNotification(
            id = id,
            active = activeNotification,
            builder = builder,
            title = title,
            body = reply.body,
            person = buildPerson(reply.agentName, reply.agentPhotoUrl),
            intent = replyIntent(id, conversationId)
        )

        if (!wasUpdated) {
            postReply(id, reply)
        }
    }

    /**
     * Both null and empty titles fall back to the default, so a title of "" shows the default
     * conversation title.
     */
    private fun replyTitle(notification: BeaconConversationReplyNotification): String =
        notification.title?.takeIf { it.isNotEmpty() }
            ?: stringResolver.getConversationDefaultTitle()

    private fun buildPerson(agentName: String?, agentPhotoUrl: String?): Person {
        val name = agentName?.takeIf { it.isNotEmpty() }
            ?: stringResolver.getConversationDefaultAgentName()
        return notificationHelper.createPerson(context, name, agentPhotoUrl)
    }

    /**
     * The receiver gets the conversation id under EXTRA_CONVERSATION_ID, plus the notification id;
     * these are the two values updateMessage takes.
     */
    private fun replyIntent(id: Int, conversationId: String): Intent =
        Intent(
            context,
            ConversationNotificationReplyReceiver::class.java
        ).apply {
            action = "com.melvinia.beacon.ui.ACTION_REPLY"
            putExtra(EXTRA_CONVERSATION_ID, conversationId)
            putExtra(NotificationCompat.EXTRA_NOTIFICATION_ID, id)
        }

    /**
     * The result is deterministic, so show, update and cancel for one conversation all reach the
     * same notification; a hash of Int.MIN_VALUE stays negative.
     */
    private fun toNotificationId(conversationId: String): Int = conversationId.hashCode().absoluteValue

    companion object {
        private const val EXTRA_CONVERSATION_ID = "com.melvinia.beacon.ui.EXTRA_CONVERSATION_ID"
    }
}
