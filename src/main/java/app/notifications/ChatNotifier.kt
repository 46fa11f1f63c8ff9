/*
 * Posts and updates the system notification for one chat, under an id derived from the chat id so
 * that every call for the same chat targets the same notification. An agent reply updates the
 * notification already on screen or posts a new one, and it falls back to posting when the update
 * is refused. The ended notice only replaces a notification that is still shown. Each path gets a
 * fresh builder whose tap opens the chat, and reply-capable notifications carry an intent to the
 * reply receiver that holds the notification id.
 */
package app.notifications

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import app.beacon.attachments.BeaconStrings
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.presentation.push.receiver.ChatNotificationReplyReceiver
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import kotlin.math.absoluteValue
import notification.ChatNotification.BeaconChatEndedNotification as ChatEndedNotification
import notification.ChatNotification.BeaconChatInactivityNotification as ChatInactivityNotification
import notification.ChatNotification.BeaconChatReplyNotification as ChatReplyNotification
import notification.NotificationPoster
import notifications.NotificationRenderer

internal class ChatNotifier(
    private val context: Context,
    private val beaconDatastore: BeaconDatastore,
    private val notificationHelper: NotificationRenderer,
    private val stringResolver: BeaconStrings,
    private val androidNotifications: NotificationPoster
) {

    /**
     * Makes a new builder on every call, so no state from an earlier notification carries over; it
     * opens ChatActivity and uses the chat channel id.
     */
    private fun createBuilder(): NotificationCompat.Builder {
        val pendingIntent = ChatActivity.createNotificationIntent(context)
        return notificationHelper.createBuilder(
            pendingIntent,
            stringResolver.getChatNotificationChannelId()
        )
    }

    fun showInactivityNotification(inactivityNotification: ChatInactivityNotification) {
        notificationHelper.showNotification(
            id = toNotificationId(inactivityNotification.chatId),
            builder = createBuilder(),
            title = stringResolver.getInactivityTitle(),
            body = inactivityNotification.body
        )
    }

    /**
     * The lookup by id decides between update and post, so a reply for a chat whose notification
     * was swiped away starts a new one.
     */
    fun showChatReply(chatReply: ChatReplyNotification) {
        val id = toNotificationId(chatReply.chatId)

        val activeNotification = androidNotifications.findActiveNotification(id)

        if (activeNotification == null) {
            postChatReply(id, chatReply)
        } else {
            updateChatReply(activeNotification, id, chatReply)
        }
    }

    private fun updateChatReply(
        notification: Notification,
        id: Int,
        chatReply: ChatReplyNotification
    ) {
        val wasUpdated = notificationHelper.updateActiveNotification(
            id = id,
            active = notification,
            builder = createBuilder(),
            body = chatReply.body,
            person = buildPerson(
                chatReply.agentName,
                chatReply.agentPhotoUrl
            ),
            intent = replyIntent(id)
        )

        // updateActiveNotification can report that nothing was updated; the full notification is
        // then posted under the same id so the reply still appears.
        if (!wasUpdated) {
            postChatReply(id, chatReply)
        }
    }

    private fun postChatReply(id: Int, chatReply: ChatReplyNotification) {
        val person = buildPerson(chatReply.agentName, chatReply.agentPhotoUrl)
        val builder = createBuilder()

        // Only a null title falls back to the default; an empty title is passed on as it is.
        val title = chatReply.title ?: stringResolver.getAgentRepliedDefaultTitle()

        notificationHelper.showNotification(
            id,
            builder,
            title,
            chatReply.body,
            person,
            replyIntent(id)
        )
    }

    /**
     * Takes the notification id itself, such as the one replyIntent stores, not a chat id. It does
     * nothing when no matching notification is shown, and the result of the update is ignored.
     */
    fun updateMessage(id: Int, message: String) {
        val activeNotification = androidNotifications.findActiveNotification(id) ?: return

        notificationHelper.updateActiveNotification(
            id = id,
            active = activeNotification,
            builder = createBuilder(),
            body = message,
            person = notificationHelper.createAgentPerson(),
            intent = replyIntent(id)
        )
    }

    fun showChatEnded(chatEnded: ChatEndedNotification) {
        val id = toNotificationId(chatEnded.chatId)

        val activeNotification = androidNotifications.findActiveNotification(id)

        if (activeNotification == null) {
            // The ended notice only replaces a chat notification that is still shown
            return
        }

        // With previous messages enabled, a tap reopens the chat in its ended state; otherwise it
        // goes to the home screen, built with the stored signature.
        val startActivityIntent = if (beaconDatastore.enablePreviousMessages) {
            ChatActivity.createNotificationIntent(context, chatEnded = true)
        } else {
            HomeActivity.createIntent(context, beaconDatastore.signature)
        }

        val contentIntent = PendingIntent.getActivity(
            context,
            REQUEST_CODE,
            startActivityIntent,
            androidNotifications.oneShotFlags
        )

        val builder = createBuilder()

        builder.setContentTitle(stringResolver.getChatEndedTitle())
        builder.setContentText(chatEnded.body)
        builder.setContentIntent(contentIntent)
        // Posting under the same id replaces the chat notification, and this setting keeps the
        // replacement from alerting again.
        builder.setOnlyAlertOnce(true)

        val endedNotification = builder.build()

        androidNotifications.post(id, endedNotification)
    }

    private fun buildPerson(agentName: String?, agentPhotoUrl: String?): Person {
        // A null or empty agent name falls back to the default agent name; for example, "" becomes
        // the default name.
        val name = agentName?.takeIf { it.isNotEmpty() }
            ?: stringResolver.getDefaultAgentName()
        return notificationHelper.createPerson(context, name, agentPhotoUrl)
    }

    private fun replyIntent(id: Int): Intent = Intent(
        context,
        ChatNotificationReplyReceiver::class.java
    ).apply {
        action = "com.melvinia.beacon.ui.ACTION_CHAT_REPLY"
        putExtra(NotificationCompat.EXTRA_NOTIFICATION_ID, id)
    }

    fun cancelChat(chatId: String) {
        notificationHelper.cancelNotification(toNotificationId(chatId))
    }

    /**
     * The same chat id always gives the same id. If the hash is Int.MIN_VALUE, its absolute value
     * overflows and stays negative.
     */
    private fun toNotificationId(chatId: String): Int = chatId.hashCode().absoluteValue

    companion object {
        private const val REQUEST_CODE = 0

    }
}
