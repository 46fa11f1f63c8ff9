/*
 * Coroutine body that passes the message to the handler's chat sender with status TO_UPLOAD,
 * ignoring the scope it receives.
 */
package app.reply

import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import kotlinx.coroutines.CoroutineScope

internal class ChatEventUploadLambda(
    val handler: ChatReplyHandler,
    val message: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        handler.chatSender.sendMessage(message, ChatEventStatus.TO_UPLOAD)
    }
}
