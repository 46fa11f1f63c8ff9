/*
 * Contract for the stored chat state: four read-write properties, a clear, and an isChatLoaded
 * check that takes a chat id.
 */
package chat

import app.chat.session.ChatStateHolder.ChatPhase
import app.chat.session.ChatStateHolder.EndReason

/**
 * What the SDK keeps of the current chat between launches: its id, the token that authorises the
 * chat API calls, its phase and why it ended.
 */
internal interface ChatDatastore {
    var chatId: String
    var chatToken: String
    var phase: ChatPhase
    var endReason: EndReason

    fun clear()

    fun isChatLoaded(aChatId: String): Boolean
}
