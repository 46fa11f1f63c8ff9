/*
 * Handles a pushed agent reply for the chat id held in the datastore. Replies for any other chat
 * stop at the first check. Otherwise the event is fetched into the repository, and then a
 * notification is shown only if the chat UI is not in the foreground. The datastore's chat id and
 * the observer's foreground flag are read at call time, so each push follows their current values.
 */
package push

import app.notifications.ChatNotifier
import chat.ChatDatastore
import chat.ChatEventRepository
import chat.ChatLifecycleObserver
import notification.ChatNotification.BeaconChatReplyNotification as ChatReplyNotification
import timber.log.Timber
import kotlin.coroutines.cancellation.CancellationException

internal class AgentReplyPushHandler(
    private val notificationDisplayer: ChatNotifier,
    private val eventRepository: ChatEventRepository,
    private val chatActivityMonitor: ChatLifecycleObserver,
    private val chatDatastore: ChatDatastore,
) {

    /**
     * The steps run in order, so the event is stored, or its failure logged, before any
     * notification appears.
     */
    suspend fun onAgentReply(reply: ChatReplyNotification) {

        if (!isActiveChat(reply.chatId)) {
            Timber.d("Ignoring AgentReply push message has it's not for the active chat")
            return
        }

        saveEventFromPush(reply.eventId)

        showNotificationIfInBackground(reply)
    }

    /**
     * The hasEvent check keeps a repeated push from receiving the same event twice. Failures are
     * only logged, so the notification step still runs; cancellation propagates.
     */
    private suspend fun saveEventFromPush(eventId: String) {
        try {
            if (!eventRepository.hasEvent(eventId)) {
                eventRepository.receiveChatEvent(eventId)
            }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (throwable: Throwable) {
            Timber.e(throwable, "Could not add new event $eventId from push to DB")
        }
    }

    private fun showNotificationIfInBackground(reply: ChatReplyNotification) {
        if (!chatActivityMonitor.foreground) {
            notificationDisplayer.showChatReply(reply)
        } else {
            Timber.d("Ignoring push message with eventId: ${reply.eventId} as chat is in foreground")
        }
    }

    /**
     * Compares against the datastore's current chat id, so a reply for chat "a" while the
     * datastore holds "b" is dropped.
     */
    private fun isActiveChat(chatId: String) = chatId == chatDatastore.chatId
}
