/*
 * Routes a chat push. NotificationParser turns the data map into a ChatNotification, and each
 * known kind goes to its own handler. Agent replies are handled on an IO coroutine in a
 * SupervisorJob scope, so handlePush returns before the reply is stored, and a failing reply does
 * not cancel others. Ended and inactivity pushes run on the caller's thread. The returned Boolean
 * tells the caller whether this controller consumed the push.
 */
package app.push

import com.melvinia.beacon.internal.domain.model.BeaconNotification
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import notification.ChatNotification
import notification.NotificationParser
import push.AgentReplyPushHandler
import push.ChatEndedPushHandler
import push.ChatInactivityPushHandler
import timber.log.Timber

/**
 * Parses a chat push and hands it to its handler; the agent reply is stored off the caller's
 * thread.
 */
internal class ChatPushController(
  private val notificationParser: NotificationParser,
  private val agentReplyHandler: AgentReplyPushHandler,
  private val inactivityHandler: ChatInactivityPushHandler,
  private val chatEndedHandler: ChatEndedPushHandler,
) : PushEventProcessor {

  private val scope = CoroutineScope(
    SupervisorJob() + Dispatchers.IO + ChatPushExceptionHandler(CoroutineExceptionHandler)
  )

  /**
   * A check that callers can make before handlePush; handlePush does not call it itself.
   */
  fun isChatNotification(data: Map<String, String>): Boolean = BeaconNotification.isChat(data)

  override fun handlePush(data: Map<String, String>): Boolean {
    val notification = try {
      notificationParser.parse(data)
    } catch (error: NoSuchElementException) {
      Timber.i("Cannot process chat push payload. ${error.message}")
      return false
    }
    when (notification) {
      is ChatNotification.BeaconChatReplyNotification ->
        scope.launch { agentReplyHandler.onAgentReply(notification) }
      is ChatNotification.BeaconChatEndedNotification -> chatEndedHandler.onChatEnded(notification)
      is ChatNotification.BeaconChatInactivityNotification ->
        inactivityHandler.onChatInactivity(notification)
      // Unknown kinds report false, the same as an unparseable payload.
      ChatNotification.UnknownNotification -> return false
    }
    // For replies, true means the work was launched, not that it finished.
    return true
  }
}
