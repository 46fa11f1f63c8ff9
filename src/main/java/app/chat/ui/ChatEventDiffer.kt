/*
 * Provides the one DiffUtil callback that ChatAdapter uses. It treats two events as the same item
 * when their ids match or when one continues a typing indicator, and it compares contents with
 * isSameAs.
 */
package app.chat.ui

import androidx.recyclerview.widget.DiffUtil
import app.chat.events.ChatEvent

internal abstract class ChatEventDiffer {

    companion object {
        /**
         * A single shared instance, created once and used by every ChatAdapter.
         */
        val callback = ChatEventCallback()
    }

    internal class ChatEventCallback : DiffUtil.ItemCallback<ChatEvent>() {
        override fun areItemsTheSame(oldChatEventUi: ChatEvent, newChatEventUi: ChatEvent): Boolean {
            // a typing indicator and its update count as the same item
            return  oldChatEventUi.id == newChatEventUi.id ||
                    (oldChatEventUi.isTypingMessage && newChatEventUi.isUpdatingTypingMessage)
        }

        /**
         * Called only for pairs that areItemsTheSame accepted; false makes the row rebind.
         */
        override fun areContentsTheSame(oldEvent: ChatEvent, newEvent: ChatEvent): Boolean =
            oldEvent.isSameAs(newEvent)
    }
}
