/*
 * Converts chat events to layout ids and converts layout ids back to view holders. ChatAdapter
 * uses the layout id as the RecyclerView view type, so each id that getLayoutForEvent returns
 * needs a branch in createViewHolder. Messages split by author. Attachments split by author and by
 * whether they are images, and unfurled media splits by author. An unknown event type or view type
 * throws IllegalArgumentException.
 */
package app.chat.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.chat.events.AuthorUi
import app.chat.events.ChatEvent
import app.chat.events.ChatEventUi
import app.chat.events.ChatMediaUi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.ui.R

internal class ChatViewHolderFactory {

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    private fun ViewGroup.inflateView(layoutId: Int) =
        LayoutInflater.from(context).inflate(layoutId, this, false)

    /**
     * For example, a customer event with isImage false maps to the customer generic layout, which
     * createViewHolder turns into AttachmentGenericViewHolder.
     */
    private fun attachmentLayout(event: ChatMediaUi) =
        if (event.author.isCustomer) {
            if (event.isImage) R.layout.hs_beacon_chat_item_customer_attachment_image
            else R.layout.hs_beacon_chat_item_customer_attachment_generic
        } else {
            if (event.isImage) R.layout.hs_beacon_chat_item_agent_attachment_image
            else R.layout.hs_beacon_chat_item_agent_attachment_generic
        }

    private fun unfurledMediaLayout(author: AuthorUi) =
        if (author.isCustomer) {
            R.layout.hs_beacon_chat_item_customer_unfurled_media
        } else {
            R.layout.hs_beacon_chat_item_agent_unfurled_media
        }

    fun createViewHolder(
        parent: ViewGroup,
        viewType: Int,
        messageFailToDeliverCallback: (ChatEventUi) -> Unit,
        onOpenAttachment: (ChatMediaUi) -> Unit,
        attachmentUploadFailsListener: (ChatMediaUi) -> Unit,
        onTap: (String, View) -> Unit
    ): RecyclerView.ViewHolder = when (viewType) {
        // Agent messages and typing indicators share this layout, so both are bound by
        // TextMessageViewHolder.
        R.layout.hs_beacon_chat_item_agent_message -> TextMessageViewHolder(
            parent.inflateView(viewType)
        )
        // Only the customer message holder gets the delivery-failure callback.
        R.layout.hs_beacon_chat_item_customer_message -> LinkMessageViewHolder(
            parent.inflateView(viewType),
            messageFailToDeliverCallback
        )
        R.layout.hs_beacon_chat_item_line -> LineItemViewHolder(
            parent.inflateView(viewType)
        )
        R.layout.hs_beacon_chat_item_agent_attachment_image -> ImageAttachmentViewHolder(
            parent.inflateView(viewType),
            onTap
        )
        R.layout.hs_beacon_chat_item_agent_attachment_generic -> AttachmentViewHolder(
            parent.inflateView(viewType),
            onOpenAttachment
        )
        R.layout.hs_beacon_chat_item_agent_unfurled_media -> AgentUnfurledMediaViewHolder(
            parent.inflateView(viewType)
        )

        // Customer image and generic attachments both receive the upload-failure listener, while
        // the agent attachment holders don't.
        R.layout.hs_beacon_chat_item_customer_attachment_image -> CustomerImageViewHolder(
            parent.inflateView(viewType),
            attachmentUploadFailsListener,
            onTap
        )

        R.layout.hs_beacon_chat_item_customer_attachment_generic -> AttachmentGenericViewHolder(
            parent.inflateView(viewType),
            onOpenAttachment,
            attachmentUploadFailsListener
        )

        R.layout.hs_beacon_chat_item_customer_unfurled_media -> UnfurledLinkViewHolder(
            parent.inflateView(viewType)
        )
        else -> throw IllegalArgumentException("Unsupported View type")
    }

    fun getLayoutForEvent(event: ChatEvent): Int {
        return when (val type = event.type) {
            ChatEventType.message -> {
                if (event.author.isCustomer) R.layout.hs_beacon_chat_item_customer_message
                else R.layout.hs_beacon_chat_item_agent_message
            }
            ChatEventType.lineItem -> {
                R.layout.hs_beacon_chat_item_line
            }
            // A typing indicator reuses the agent message layout whatever its author.
            ChatEventType.isTypingMessage -> R.layout.hs_beacon_chat_item_agent_message
            // The cast throws ClassCastException if an attachment-typed event isn't a ChatMediaUi.
            ChatEventType.attachment -> attachmentLayout(event as ChatMediaUi)
            ChatEventType.unfurledMedia -> unfurledMediaLayout(event.author)
            else -> throw IllegalArgumentException("Cannot find a view type of this event: ${event.type}")
        }
    }
}
