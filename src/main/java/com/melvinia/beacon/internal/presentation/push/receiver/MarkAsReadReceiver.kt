/*
 * Clears a notification when the broadcast carries its id.
 */
package com.melvinia.beacon.internal.presentation.push.receiver

import android.app.Notification
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat

/**
 * The Mark as read action of a reply notification: clears the notification it was tapped on.
 */
internal class MarkAsReadReceiver : BroadcastReceiver() {

  override fun onReceive(context: Context, intent: Intent) {
    // -1 is returned when the extra is missing, and then nothing is cancelled. cancel(id) clears
    // only a notification posted under that id without a tag.
    val id = intent.getIntExtra(Notification.EXTRA_NOTIFICATION_ID, -1)
    if (id != -1) {
      NotificationManagerCompat.from(context).cancel(id)
    }
  }
}
