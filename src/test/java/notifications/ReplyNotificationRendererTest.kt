/*
 * Checks the reply notification renderers against Robolectric's NotificationManager. The first
 * test posts through ReplyNotificationRenderer and reads back the posted channel, text, actions
 * and messaging style, then feeds the mark-as-read action's intent to MarkAsReadReceiver. The
 * second checks that disabled notifications block posting and that SilentNotificationRenderer
 * declines to update.
 */
package notifications

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import app.beacon.attachments.BeaconStrings
import app.beacon.attachments.ThemeColors
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.BeaconInitProvider
import com.melvinia.beacon.internal.presentation.push.receiver.MarkAsReadReceiver
import notification.DefaultNotificationChannelsCreator
import notification.NotificationPoster
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReplyNotificationRendererTest {

  private val context: Context = RuntimeEnvironment.getApplication()
  private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

  /**
   * Beacon is built with this context before BeaconInitProvider.datastore() is read; the strings
   * come back too, since the tests need their channel id.
   */
  private fun renderer(): Pair<NotificationRenderer, BeaconStrings> {
    Beacon.Builder().withContext(context).withBeaconId("beacon-1").build()
    val strings = BeaconStrings(context.resources, BeaconInitProvider.datastore())
    val poster = NotificationPoster(manager, DefaultNotificationChannelsCreator(manager, strings))
    return ReplyNotificationRenderer(context, ThemeColors(context, BeaconInitProvider.datastore()), strings, poster) to strings
  }

  @Test
  fun `a reply notification is posted on its channel with a mutable inline reply and mark as read, then updated and cleared`() {
    val (renderer, strings) = renderer()
    val channel = strings.getNotificationChannelId()
    val builder = renderer.createBuilder(Intent(), channel)
    // Id 7 is what the reads below look up; the body carries HTML, which the posted text is
    // expected to lose, giving "Hello there".
    renderer.showNotification(7, builder, "Order 12", "Hello <b>there</b>", renderer.createPerson(context, "Ann", null), Intent("com.melvinia.beacon.ui.ACTION_REPLY"))

    val posted = shadowOf(manager).getNotification(7)
    assertEquals(channel, posted.channelId)
    assertTrue(manager.notificationChannels.any { it.id == channel })
    assertEquals("Hello there", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    // Of the two actions, the reply is the one with remote inputs and mark as read the one
    // without.
    val reply = posted.actions.first { it.remoteInputs != null }
    assertEquals("com.melvinia.beacon.ui.NOTIFICATION_KEY_REPLY", reply.remoteInputs.single().resultKey)
    // An immutable PendingIntent would drop the typed text on API 31+.
    assertNotEquals(0, shadowOf(reply.actionIntent).flags and PendingIntent.FLAG_MUTABLE)
    assertEquals(2, posted.actions.size)

    // The old notification and an agent person are passed in, and the result should append
    // "Thanks" after the earlier message rather than replace it; true means the update happened.
    assertTrue(renderer.updateActiveNotification(7, posted, renderer.createBuilder(Intent(), channel), body = "Thanks", person = renderer.createAgentPerson()))
    // extractMessagingStyleFromNotification rebuilds the style from the posted extras, so the list
    // shows what the manager actually holds.
    val updated = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(shadowOf(manager).getNotification(7))!!
    assertEquals(listOf("Hello there", "Thanks"), updated.messages.map { it.text.toString() })

    val markAsRead = posted.actions.first { it.remoteInputs == null }.actionIntent
    // savedIntent is the Intent inside the PendingIntent, so the receiver gets what a tap would
    // send; afterwards the manager holds nothing.
    MarkAsReadReceiver().onReceive(context, shadowOf(markAsRead).savedIntent)
    assertEquals(0, shadowOf(manager).size())
  }

  @Test
  fun `nothing is posted while notifications are disabled, and the silent renderer never updates`() {
    val (renderer, strings) = renderer()
    shadowOf(manager).setNotificationsEnabled(false)
    renderer.showNotification(8, renderer.createBuilder(Intent(), strings.getNotificationChannelId()), "t", "b")
    assertEquals(0, shadowOf(manager).size())

    val silent = SilentNotificationRenderer(context, ThemeColors(context, BeaconInitProvider.datastore()), strings, NotificationPoster(manager, DefaultNotificationChannelsCreator(manager, strings)))
    // Even with a body and an agent person the silent renderer returns false; a blank
    // Notification() and a "c" channel are enough for that call.
    assertFalse(silent.updateActiveNotification(8, Notification(), silent.createBuilder(Intent(), "c"), null, "b", silent.createAgentPerson(), null))
  }
}
