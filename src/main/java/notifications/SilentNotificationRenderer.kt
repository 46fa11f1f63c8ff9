/*
 * Posts plain notifications: it keeps the base showNotification but adds no reply or mark-as-read
 * actions, and it never updates a notification that is already posted.
 */
package notifications

import android.content.Context
import android.content.Intent
import android.app.Notification
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import app.beacon.attachments.BeaconStrings
import app.beacon.attachments.BeaconColors
import notification.NotificationPoster

internal class SilentNotificationRenderer(
    context: Context,
    beaconColors: BeaconColors,
    stringResolver: BeaconStrings,
    androidNotifications: NotificationPoster,
) : BaseNotificationRenderer(context, beaconColors, stringResolver, androidNotifications) {

    /**
     * No extra actions are added, so the posted notification carries only the tap intent.
     */
    override fun decorateNotification(id: Int, builder: NotificationCompat.Builder) = Unit

    override fun addReplyAction(messageReplyIntent: Intent, builder: NotificationCompat.Builder) = Unit

    override fun updateActiveNotification(
        id: Int,
        activeNotification: Notification,
        notificationBuilder: NotificationCompat.Builder,
        title: String?,
        message: String,
        sender: Person,
        messageReplyIntent: Intent?,
    ): Boolean {
        // Always returns false, so callers see every update as failed.
        return false
    }
}
