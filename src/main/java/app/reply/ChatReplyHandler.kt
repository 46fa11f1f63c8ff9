/*
 * Handles the inline-reply action of a chat notification. handle pulls the typed text out of
 * RemoteInput. On an IO coroutine it sends that text through ChatEventUploadLambda, then shows it
 * in the notification through ChatNotifier. handle does not check the action, so callers test
 * canHandle first.
 */
package app.reply

import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import app.chat.ChatMessageSender
import app.di.BeaconKoinComponent
import app.notifications.ChatNotifier
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Sends the text typed in a chat notification's inline reply as a chat message, then adds it to
 * the notification.
 */
internal class ChatReplyHandler : BeaconKoinComponent {

  val chatSender: ChatMessageSender by lazy(ChatServiceProvider(this, null, null))

  /**
   * Created on first use, which here is inside the launched coroutine.
   */
  private val chatNotifier: ChatNotifier by lazy(ChatDisplayerProvider(this, null, null))

  private val scope = CoroutineScope(
    SupervisorJob() + Dispatchers.IO + ChatExceptionHandler(CoroutineExceptionHandler)
  )

  fun canHandle(action: String?): Boolean = action == ACTION_CHAT_REPLY

  fun handle(context: Context, intent: Intent) {
    // A missing extra gives 0, so the update then targets notification id 0.
    val notificationId = intent.getIntExtra(NotificationCompat.EXTRA_NOTIFICATION_ID, 0)
    // If the intent carries no RemoteInput results or no text under KEY_REPLY, nothing is sent and
    // nothing is launched.
    val message = RemoteInput.getResultsFromIntent(intent)
      ?.getCharSequence(KEY_REPLY)?.toString() ?: return

    scope.launch {
      ChatEventUploadLambda(this@ChatReplyHandler, message).invoke(this)
      // Runs only after the upload returns. If the upload throws, the notification is not updated.
      chatNotifier.updateMessage(notificationId, message)
    }
  }

  companion object {
    /**
     * Must equal the action of the reply PendingIntent for canHandle to match.
     */
    const val ACTION_CHAT_REPLY = "com.melvinia.beacon.ui.ACTION_CHAT_REPLY"
    /**
     * Must equal the key the notification's RemoteInput was built with, or no reply text is found.
     */
    const val KEY_REPLY = "com.melvinia.beacon.ui.NOTIFICATION_KEY_REPLY"
  }
}
