package app.reply

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

/**
 * A [CoroutineExceptionHandler] for conversation notification replies that only logs the exceptions it catches.
 */
class ConversationExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    /**
     * Only logs. The key must be CoroutineExceptionHandler.Key so coroutines find this element in
     * their context.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.e(exception, "ConversationNotificationReplyHandler CoroutineExceptionHandler caught $exception")
    }
}
