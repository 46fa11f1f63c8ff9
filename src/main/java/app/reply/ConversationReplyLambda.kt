package app.reply

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body that sends a reply through the handler's use case and returns its result.
 */
internal class ConversationReplyLambda(
    val handler: ConversationReplyHandler,
    val conversationId: String,
    val body: String
) : suspend (CoroutineScope) -> Any? {

    /**
     * Fetches the use case through the handler on each run and sends the body with no attachments.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? =
        handler.sendMessageUseCase().sendMessage(conversationId, body, emptyList())
}
