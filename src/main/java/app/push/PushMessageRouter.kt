/*
 * Hands a push payload to the first handler that claims it, returning false when neither does.
 */
package app.push

internal class PushMessageRouter(
    private val conversationHandler: ConversationPushHandler,
    private val chatHandler: ChatPushController
) : PushEventProcessor {

    override fun handlePush(data: Map<String, String>): Boolean =
        when {
            // Checked first: a payload both handlers accept goes only here.
            conversationHandler.isConversationNotification(data) -> {
                conversationHandler.handlePush(data)
            }
            chatHandler.isChatNotification(data) -> chatHandler.handlePush(data)
            else -> false
        }
}
