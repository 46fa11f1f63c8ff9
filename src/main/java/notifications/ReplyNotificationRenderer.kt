package notifications

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import app.beacon.attachments.BeaconStrings
import app.beacon.attachments.BeaconColors
import com.melvinia.beacon.internal.presentation.push.receiver.MarkAsReadReceiver
import com.melvinia.beacon.ui.R
import notification.NotificationPoster

internal class ReplyNotificationRenderer(
    context: Context,
    beaconColors: BeaconColors,
    stringResolver: BeaconStrings,
    androidNotifications: NotificationPoster,
) : BaseNotificationRenderer(context, beaconColors, stringResolver, androidNotifications) {

    /**
     * Returns null when the active notification has no MessagingStyle, which makes
     * updateActiveNotification return false. The copy uses the default agent person as the style's
     * user, not the original user.
     */
    private fun copyMessagingStyle(activeNotification: Notification): NotificationCompat.MessagingStyle? {
        val activeMessagingStyle = NotificationCompat.MessagingStyle
            .extractMessagingStyleFromNotification(activeNotification)
            ?: return null

        val copiedMessagingStyle = NotificationCompat.MessagingStyle(createAgentPerson())

        copiedMessagingStyle.setConversationTitle(activeMessagingStyle.conversationTitle)
        copyMessages(activeMessagingStyle.messages, copiedMessagingStyle)

        return copiedMessagingStyle
    }

    private fun copyMessages(
        activeMessages: MutableList<NotificationCompat.MessagingStyle.Message>?,
        copiedMessagingStyle: NotificationCompat.MessagingStyle
    ) {
        // Null or empty history copies nothing, so only the new message ends up in the style.
        if (activeMessages.isNullOrEmpty()) return

        // Drop the oldest message when there are five or more, to make room for the new message.
        if (activeMessages.size >= 5) {
            // Only the first entry is removed, and the extracted list itself is changed. With
            // exactly five old messages, four are copied and the new message makes five again.
            activeMessages.removeAt(0)
        }

        for (activeMessage in activeMessages) {
            copiedMessagingStyle.addMessage(
                NotificationCompat.MessagingStyle.Message(
                    activeMessage.text,
                    activeMessage.timestamp,
                    activeMessage.person
                )
            )
        }
    }

    /**
     * @param id The notification's id, must be the same id as the original notification
     * @param notificationBuilder new or existing builder
     * @param activeNotification to be copied via the MessagingStyle & updated
     * @param sender The notification's sender
     */
    override fun updateActiveNotification(
        id: Int,
        activeNotification: Notification,
        notificationBuilder: NotificationCompat.Builder,
        title: String?,
        message: String,
        sender: Person,
        messageReplyIntent: Intent?,
    ): Boolean {
        val newMessage = message.toText()
        val conversationTitle = title.toCompactText()
        val messagingStyle = copyMessagingStyle(activeNotification) ?: return false

        // A null title keeps the conversation title copied from the active notification.
        if (conversationTitle != null) {
            messagingStyle.setConversationTitle(conversationTitle)
        }

        messagingStyle.addMessage(
            NotificationCompat.MessagingStyle.Message(newMessage, System.currentTimeMillis(), sender)
        )

        messageReplyIntent?.let { addReplyAction(it, notificationBuilder) }

        decorateNotification(id, notificationBuilder)

        if (conversationTitle != null) {
            notificationBuilder.setContentTitle(conversationTitle)
        }

        notificationBuilder.setStyle(messagingStyle)
        // Re-posting rebuilds the whole message list. setOnlyAlertOnce stops it sounding again
        // while it is still showing.
        notificationBuilder.setOnlyAlertOnce(true)

        // Posting the new "updated" notification adds the new message to the notification.
        getAndroidNotifications().post(id, notificationBuilder.build())

        return true
    }

    /**
     * @param messageReplyIntent User's reply will be passed through this intent
     */
    override fun addReplyAction(messageReplyIntent: Intent, builder: NotificationCompat.Builder) {
        val replyLabel = getStringResolver().getReplyActionLabel()

        // The receiver must read the typed reply with this same key.
        val remoteInput = RemoteInput.Builder("com.melvinia.beacon.ui.NOTIFICATION_KEY_REPLY")
            .setLabel(replyLabel)
            .build()

        // Request code 0 is shared by every reply intent, so how an existing PendingIntent is
        // reused depends on mutableUpdateFlags (mutable, so the typed text reaches the receiver).
        val replyPendingIntent = PendingIntent.getBroadcast(
            getContext(),
            0,
            messageReplyIntent,
            getAndroidNotifications().mutableUpdateFlags
        )

        val action = NotificationCompat.Action.Builder(
            R.drawable.hs_beacon_notif_action_reply,
            replyLabel,
            replyPendingIntent
        )
            .addRemoteInput(remoteInput)
            .build()

        builder.addAction(action)
    }

    override fun decorateNotification(id: Int, builder: NotificationCompat.Builder) {
        // Carries the notification id as an extra for MarkAsReadReceiver.
        val onMarkReadTappedIntent = Intent(getContext(), MarkAsReadReceiver::class.java)
            .apply { putExtra(Notification.EXTRA_NOTIFICATION_ID, id) }

        // The notification id is used as the request code so each notification gets its own
        // mark-as-read intent. Extras alone do not tell PendingIntents apart.
        val markAsReadPendingIntent = PendingIntent.getBroadcast(
            getContext(),
            id,
            onMarkReadTappedIntent,
            getAndroidNotifications().oneShotFlags
        )

        val onMarkReadTappedAction = NotificationCompat.Action.Builder(
            // Framework drawable resource id
            android.R.drawable.ic_notification_clear_all,
            getStringResolver().getMarkAsReadActionLabel(),
            markAsReadPendingIntent
        )
            .setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_MARK_AS_READ)
            .build()

        builder.addAction(onMarkReadTappedAction)
    }
}
