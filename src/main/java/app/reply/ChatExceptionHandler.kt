package app.reply

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

/**
 * A [CoroutineExceptionHandler] for chat notification replies that only logs the exceptions it catches.
 */
class ChatExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    /**
     * Only logs. The key must be CoroutineExceptionHandler.Key so coroutines find this element in
     * their context.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.e(exception, "ChatNotificationReplyHandler CoroutineExceptionHandler caught: $exception")
    }
}
