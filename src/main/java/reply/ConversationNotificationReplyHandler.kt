/*
 * Handles a notification's inline reply. canHandle matches the intent action. handle reads the
 * conversation id, notification id and typed text from the intent, then launches on the
 * AppCoroutineScope from Koin. There it runs ConversationReplyLambda with the id and text, and
 * only after that returns does it update the notification. If the reply throws, the update is
 * never reached and the notification is left as it was.
 */
package reply

import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import app.di.BeaconKoinComponent
import app.messaging.SendMessageUseCase
import app.notifications.ConversationNotifier
import app.reply.ConversationDisplayerProvider
import app.reply.ConversationExceptionHandler
import app.reply.ConversationReplyLambda
import app.reply.ConversationServiceProvider
import com.melvinia.common.coroutines.AppCoroutineScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.core.component.get

/**
 * Sends the text typed into a conversation notification's Reply action as a reply to that
 * conversation, then shows it in the notification.
 */
internal class ConversationNotificationReplyHandler : BeaconKoinComponent {

  val sendMessageUseCase: () -> SendMessageUseCase = ConversationServiceProvider(this, null, null)

  private val notifier: () -> ConversationNotifier = ConversationDisplayerProvider(this, null, null)

  fun canHandle(action: String?): Boolean = action == ACTION_REPLY

  fun handle(context: Context, intent: Intent) {
    // Without a conversation id there is nothing to reply to, so the intent is ignored.
    val conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID) ?: return
    // Defaults to 0 when the intent carries no notification id.
    val notificationId = intent.getIntExtra(NotificationCompat.EXTRA_NOTIFICATION_ID, 0)
    val body = RemoteInput.getResultsFromIntent(intent)?.getCharSequence(KEY_REPLY)?.toString()
    // Covers a missing RemoteInput bundle as well as empty or whitespace-only text.
    if (body.isNullOrBlank()) return

    get<AppCoroutineScope>().launch(ConversationExceptionHandler(CoroutineExceptionHandler)) {
      ConversationReplyLambda(this@ConversationNotificationReplyHandler, conversationId, body).invoke(this)
      notifier().updateMessage(notificationId, conversationId, body)
    }
  }

  private companion object {
    const val ACTION_REPLY = "com.melvinia.beacon.ui.ACTION_REPLY"
    const val EXTRA_CONVERSATION_ID = "com.melvinia.beacon.ui.EXTRA_CONVERSATION_ID"
    const val KEY_REPLY = "com.melvinia.beacon.ui.NOTIFICATION_KEY_REPLY"
  }
}
