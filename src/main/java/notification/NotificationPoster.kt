/*
 * Posts, cancels and looks up notifications through NotificationManager, making sure the channels
 * exist before each post. It also exposes PendingIntent flag sets, chosen by platform version, for
 * callers that build notifications.
 */
package notification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.os.Build
import com.melvinia.common.utils.AndroidVersion

internal class NotificationPoster(
    private val notificationManager: NotificationManager,
    private val notificationChannelsCreator: NotificationChannelCreator
) {
    // PendingIntent flags for the notifications built elsewhere
    val oneShotFlags = if (AndroidVersion.M.orGreater()) {
        // FLAG_IMMUTABLE exists from API 23 on, so it is added only from M onward.
        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
    } else {
        PendingIntent.FLAG_ONE_SHOT
    }

    val updateFlags = if (AndroidVersion.M.orGreater()) {
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    } else {
        PendingIntent.FLAG_UPDATE_CURRENT
    }

    /**
     * FLAG_MUTABLE exists from API 31 (S) on; before that, pending intents are mutable by default.
     */
    val mutableUpdateFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
    } else {
        PendingIntent.FLAG_UPDATE_CURRENT
    }

    private fun canPost(): Boolean {
        // When the version check passes, posting goes ahead without consulting the user's
        // app-level notification setting.
        return AndroidVersion.M.orLower() || notificationManager.areNotificationsEnabled()
    }

    fun post(id: Int, notification: Notification) {
        if (canPost()) {
            // Channels are checked before every notify so that the target channel exists when the
            // notification is posted.
            notificationChannelsCreator.create()
            notificationManager.notify(id, notification)
        }
    }

    fun cancel(id: Int) {
        notificationManager.cancel(id)
    }

    fun findActiveNotification(id: Int): Notification? {
        return if (AndroidVersion.M.orGreater()) {
            // Searches only this app's notifications still showing, and returns null when no id
            // matches.
            notificationManager.activeNotifications.find { it.id == id }?.notification
        } else {
            null
        }
    }
}
