package app.reply

import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import app.di.BeaconKoinComponent
import app.messaging.SendMessageUseCase
import app.notifications.ConversationNotifier
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Posts the text typed in a conversation notification's inline reply to that conversation, then
 * adds it to the notification.
 */
internal class ConversationReplyHandler : BeaconKoinComponent {

  val sendMessageUseCase: () -> SendMessageUseCase = ConversationServiceProvider(this, null, null)

  private val conversationNotifier: ConversationNotifier by lazy(
    ConversationDisplayerProvider(this, null, null)
  )

  private val scope = CoroutineScope(
    SupervisorJob() + Dispatchers.IO + ConversationExceptionHandler(CoroutineExceptionHandler)
  )

  fun canHandle(action: String?): Boolean = action == ACTION_REPLY

  fun handle(context: Context, intent: Intent) {
    val conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID) ?: return
    val notificationId = intent.getIntExtra(NotificationCompat.EXTRA_NOTIFICATION_ID, 0)
    val body = RemoteInput.getResultsFromIntent(intent)
      ?.getCharSequence(KEY_REPLY)?.toString() ?: return

    scope.launch {
      ConversationReplyLambda(this@ConversationReplyHandler, conversationId, body).invoke(this)
      conversationNotifier.updateMessage(notificationId, conversationId, body)
    }
  }

  companion object {
    const val ACTION_REPLY = "com.melvinia.beacon.ui.ACTION_REPLY"
    const val EXTRA_CONVERSATION_ID = "com.melvinia.beacon.ui.EXTRA_CONVERSATION_ID"
    const val KEY_REPLY = "com.melvinia.beacon.ui.NOTIFICATION_KEY_REPLY"
  }
}
