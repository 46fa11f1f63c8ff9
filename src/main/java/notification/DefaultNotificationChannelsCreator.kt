/*
 * Creates the chat and general notification channels from strings supplied by BeaconStrings. Each
 * id is checked against the channels already registered before anything is created, so calling
 * create again changes nothing for existing channels.
 */
package notification

import android.app.NotificationChannel
import android.app.NotificationManager
import app.beacon.attachments.BeaconStrings

class DefaultNotificationChannelsCreator(
    private val notificationManager: NotificationManager,
    private val stringResolver: BeaconStrings
): NotificationChannelCreator {

    // Creates the channel only if no channel with this id exists yet
    private fun createChannel(channelId: String, channelName: String) {
        val notificationChannels = notificationManager.notificationChannels

        // Null entries are tolerated by the safe call and never match.
        if (notificationChannels.any { channel -> channel?.id == channelId }) {
            return
        }

        // The importance given here takes effect only when the channel is first created.
        val notificationChannel = NotificationChannel(
            channelId,
            channelName,
            NotificationManager.IMPORTANCE_DEFAULT
        )

        notificationManager.createNotificationChannel(notificationChannel)
    }

    override fun create() {
        // The chat channel takes its display name from the fallback string rather than a dedicated
        // name getter.
        createChannel(
            channelId = stringResolver.getChatNotificationChannelId(),
            channelName = stringResolver.getChatNotificationChannelIdFallback()
        )
        // Runs after the chat channel, and each call does its own lookup of the registered
        // channels.
        createChannel(
            channelId = stringResolver.getNotificationChannelId(),
            channelName = stringResolver.getNotificationChannelName()
        )
    }
}
