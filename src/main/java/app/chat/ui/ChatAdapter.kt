/*
 * Feeds chat events to a RecyclerView through ListAdapter, which diffs lists with ChatEventDiffer.
 * A row's view type is the layout id that ChatViewHolderFactory picks for its event, and the same
 * id goes back to the factory to create the holder along with every callback. Binding dispatches
 * first on the event's class and then on the holder's class.
 */
package app.chat.ui

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.chat.events.ChatEvent
import app.chat.events.ChatEventUi
import app.chat.events.ChatMediaUi
import app.chat.events.ChatUnfurledMediaUi

internal class ChatAdapter(
    private val viewHolderFactory: ChatViewHolderFactory = ChatViewHolderFactory(),
    private val messageFailToDeliverCallback: (ChatEventUi) -> Unit,
    private val onOpenAttachment: (ChatMediaUi) -> Unit,
    private val attachmentUploadFailsListener: (ChatMediaUi) -> Unit,
    private val onImageTap: (String, View) -> Unit
) : ListAdapter<ChatEvent, RecyclerView.ViewHolder>(ChatEventDiffer.callback) {

    fun submitEvents(events: List<ChatEvent>) {
        // toList makes a new list. ListAdapter ignores a submit of the same instance, and a copy
        // also keeps later changes to the caller's list out of the diff.
        submitList(events.toList())
    }

    override fun getItemViewType(position: Int): Int {
        // The view type is a layout resource id, not a small index, so createViewHolder must
        // recognise each id that this can return.
        val event = currentList[position]
        return viewHolderFactory.getLayoutForEvent(event)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        viewHolderFactory.createViewHolder(
            parent,
            viewType,
            messageFailToDeliverCallback,
            onOpenAttachment,
            attachmentUploadFailsListener,
            onImageTap
        )

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // A recycled text holder has its loading dots stopped and hidden, so its next bind starts
        // without them.
        if (holder is TextMessageViewHolder) holder.hideLoadingDots()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Event classes not listed here match no branch and leave the holder as it is.
        when (val event = currentList[position]) {
            is ChatEventUi -> bindMessage(holder, event)
            is ChatMediaUi -> bindAttachment(holder, event)
            is ChatUnfurledMediaUi -> bindUnfurledMedia(holder, event)
        }
    }

    override fun getItemCount(): Int =
        currentList.size

    /**
     * An event whose holder isn't one of these types throws, which shows the factory and adapter
     * disagree on the layout.
     */
    private fun bindMessage(holder: RecyclerView.ViewHolder, event: ChatEventUi) {
        when (holder) {
            is TextMessageViewHolder -> holder.bind(event)
            is LinkMessageViewHolder -> holder.bindEvent(event)
            is LineItemViewHolder -> holder.bindEvent(event)
            else -> throw IllegalArgumentException("Unsupported View Holder")
        }
    }

    /**
     * Agent and customer, image and generic attachments all arrive as ChatMediaUi, so the holder
     * type alone decides how the attachment is drawn.
     */
    private fun bindAttachment(holder: RecyclerView.ViewHolder, event: ChatMediaUi) {
        when (holder) {
            is ImageAttachmentViewHolder -> holder.bind(event)
            is AttachmentViewHolder -> holder.bind(event)
            is AttachmentGenericViewHolder -> holder.bind(event)
            is CustomerImageViewHolder -> holder.bindEvent(event)
            else -> throw IllegalArgumentException("Unsupported View Holder")
        }
    }

    private fun bindUnfurledMedia(holder: RecyclerView.ViewHolder, event: ChatUnfurledMediaUi) {
        when (holder) {
            is AgentUnfurledMediaViewHolder -> holder.bind(event)
            is UnfurledLinkViewHolder -> holder.bindEvent(event)
        }
    }
}
