/*
 * Holds a line item row's binding and sets the row's text from the event body each time bindEvent
 * is called.
 */
package app.chat.ui

import android.view.View
import app.beacon.binding.ChatItemLineItemBinding
import app.chat.events.ChatEventUi

internal class LineItemViewHolder(private val containerView: View) : ChatViewHolder(containerView) {
    private val binding = ChatItemLineItemBinding.bind(containerView)

    /**
     * Only sets the body text. No status, click or bubble styling is applied.
     */
    fun bindEvent(event: ChatEventUi) {
        binding.lineItemText.text = event.body
    }

}
