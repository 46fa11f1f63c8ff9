/*
 * Builds and posts chat-style Android notifications for a support conversation. createBuilder
 * makes a builder that opens an activity on tap, and showNotification fills it: it attaches a
 * MessagingStyle when a sender is known, lets the subclass add a reply action and extra
 * decoration, and posts the result through NotificationPoster under the given id. Subclasses
 * supply decorateNotification, addReplyAction and updateActiveNotification, and reach the shared
 * collaborators through the protected getters.
 */
package notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import app.beacon.attachments.BeaconStrings
import app.beacon.attachments.BeaconColors
import com.melvinia.beacon.ui.R
import notification.NotificationPoster

internal abstract class BaseNotificationRenderer(
    private val context: Context,
    private val beaconColors: BeaconColors,
    private val stringResolver: BeaconStrings,
    private val androidNotifications: NotificationPoster,
) : NotificationRenderer {

    protected fun getContext() = context

    protected fun getStringResolver() = stringResolver

    protected fun getAndroidNotifications() = androidNotifications

    /**
     * The agent person takes the default users name and the user icon, tinted with the primary
     * color.
     */
    override fun createAgentPerson(): Person {
        return with(Person.Builder()) {
            setName(stringResolver.getDefaultUsersName())
            setIcon(
                IconCompat.createWithResource(context, R.drawable.hs_beacon_ic_push_nofication_user)
                    .setTint(beaconColors.getPrimaryColor())
            )
            build()
        }
    }

    override fun createBuilder(
        onPressLaunchActivityIntent: Intent,
        channelId: String
    ): NotificationCompat.Builder {
        // Request code 0 is used for every tap intent, so intents that compare equal share one
        // PendingIntent, and updateFlags decide what happens to its extras.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            onPressLaunchActivityIntent,
            androidNotifications.updateFlags
        )

        return NotificationCompat.Builder(context, channelId)
            .setColor(beaconColors.getPrimaryColor())
            .setSmallIcon(R.drawable.hs_beacon_ic_notification)
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setContentIntent(pendingIntent)
    }

    /**
     * @param notificationBuilder new or existing builder
     * @param title The notification's title
     * @param message The notification's content
     * @param sender The notification's sender
     * @param messageReplyIntent an optional intent. If present an inline reply action will attempt
     * to be added.
     */
    override fun showNotification(
        id: Int,
        notificationBuilder: NotificationCompat.Builder,
        title: String,
        message: String,
        sender: Person?,
        messageReplyIntent: Intent?,
    ) {
        val newMessage = message.toText()
        val conversationTitle = title.toCompactText()

        // This style is built only when there is a sender. setBuilder attaches it to the builder,
        // so the message shows as a one-message conversation. Without a sender, only the plain
        // title and text set below are shown.
        sender?.let { senderPerson ->
            NotificationCompat.MessagingStyle(senderPerson)
                .setConversationTitle(conversationTitle)
                .addMessage(newMessage, System.currentTimeMillis(), senderPerson)
                .setBuilder(notificationBuilder)
        }

        // The reply action is added before decoration, so it comes before any action that
        // decorateNotification adds.
        messageReplyIntent?.let { addReplyAction(it, notificationBuilder) }

        decorateNotification(id, notificationBuilder)
        notificationBuilder.setContentTitle(conversationTitle)
        notificationBuilder.setContentText(newMessage)

        androidNotifications.post(id, notificationBuilder.build())
    }

    override fun cancelNotification(id: Int) {
        androidNotifications.cancel(id)
    }

    override fun createPerson(context: Context, agentName: String, profileImageUrl: String?): Person {
        return NotificationRenderer.RendererDefaults.createPerson(this, context, agentName, profileImageUrl)
    }

    /**
     * Member extensions convert the string through fromHtmlCompact and trim it; a null string
     * stays null.
     */
    fun String?.toCompactText(): CharSequence? {
        return NotificationRenderer.RendererDefaults.toCompactText(this@BaseNotificationRenderer, this)
    }

    /**
     * Applies full HTML conversion via fromHtml, then trims; it is used for the message body.
     */
    fun String?.toText(): CharSequence? {
        return NotificationRenderer.RendererDefaults.toText(this@BaseNotificationRenderer, this)
    }

    companion object {}
}
