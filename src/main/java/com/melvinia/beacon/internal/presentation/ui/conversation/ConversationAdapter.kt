/*
 * Shows a conversation's threads in a list, where some threads can be folded behind one ShowMore
 * row. createItemViewHolder picks a holder by the item's type. ThreadViewHolder fills in the
 * author, date, unread mark, body and attachments, and ShowMoreViewHolder passes its position and
 * hidden threads to showMoreClicked. The caller can then pass those threads to replaceRange, which
 * splices them into the list. linkedArticleIds is shared with every thread holder through a
 * lambda, and clearItems resets it together with the items.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import beacon.list.LoadMoreListAdapter
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melvinia.beacon.internal.data.extensions.relativeTime
import com.melvinia.beacon.internal.domain.model.BeaconAttachment
import com.melvinia.beacon.ui.R
import app.beacon.binding.DividerBinding
import app.beacon.binding.ThreadItemBinding
import app.ui.extensions.makeGone
import app.ui.extensions.makeInvisible
import app.ui.extensions.makeVisible
import app.ui.extensions.setDebouncedClickListener
import app.ui.extensions.setHtmlText
import app.ui.extensions.setLinkClickListener
import app.ui.extensions.setVisibleOrGone
import app.ui.Author
import app.beacon.attachments.BeaconStrings

internal class ConversationAdapter(
    private val conversationId: String,
    private val attachmentClick: (BeaconAttachment, String) -> Unit,
    private val showMoreClicked: (startingPosition: Int, List<ConversationAdapterItem.Thread>) -> Unit,
    private val stringResolver: BeaconStrings,
    private val hyperlinkClicked: (url: String, Map<String, String>) -> Unit
) : LoadMoreListAdapter<ConversationAdapterItem>(ConversationItemDiff.itemCallback) {

    /**
     * Thread holders read this map when a link is tapped, so a new map reaches every holder, also
     * those created before it was assigned.
     */
    var linkedArticleIds: Map<String, String> = emptyMap()

    /**
     * The article id map is emptied along with the items, so links in a later list are not
     * resolved against the old map.
     */
    override fun clearItems() {
        super.clearItems()
        linkedArticleIds = emptyMap()
    }

    /**
     * The when covers both sealed subclasses, so it needs no else branch.
     */
    override fun getItemType(position: Int): Int = when (getItem(position)) {
        is ConversationAdapterItem.Thread -> THREAD_ITEM_TYPE
        is ConversationAdapterItem.ShowMore -> SHOW_MORE_ITEM
    }

    override fun createItemViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LoadMoreListAdapter.ItemViewHolder<ConversationAdapterItem> {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {

            THREAD_ITEM_TYPE -> {
                val view = layoutInflater.inflate(viewType.layoutIdFor(), parent, false)
                // The last argument is a lambda rather than the map itself, so each tap reads the
                // field's value at that moment.
                ConversationViewHolder.ThreadViewHolder(
                    view,
                    attachmentClick,
                    conversationId,
                    stringResolver,
                    hyperlinkClicked,
                    { linkedArticleIds }
                )
            }

            SHOW_MORE_ITEM -> {
                val view = layoutInflater.inflate(viewType.layoutIdFor(), parent, false)
                ConversationViewHolder.ShowMoreViewHolder(view, showMoreClicked, stringResolver)
            }

            else -> throw IllegalStateException("Unknown ViewType \"$viewType\" received")
        }
    }

    /**
     * Removes the last item and the item at position, then inserts items at position. For example,
     * with [A, B, C, D, E], position 2 and [X, Y], removing E gives [A, B, C, D], removing C gives
     * [A, B, D], and the result is [A, B, X, Y, D]. The list needs at least position + 2 items, or
     * removeAt throws IndexOutOfBoundsException, and an empty list fails at removeAt(-1).
     */
    fun replaceRange(position: Int, items: List<ConversationAdapterItem>) {
        // A mutable copy is edited and then submitted as a new list.
        val mutableList = currentList.toMutableList()

        // Remove ShowMore item
        val lastIndex = mutableList.lastIndex
        mutableList.removeAt(lastIndex)

        // Remove item we want to replace with the new hidden items
        mutableList.removeAt(position)

        // Add the replacement list items
        mutableList.addAll(position, items)

        // The list's diff tells the RecyclerView of the removals and insertions.
        submitList(mutableList)
    }

    /**
     * Any view type other than SHOW_MORE_ITEM maps to the thread layout.
     */
    private fun Int.layoutIdFor(): Int = when (this) {
        SHOW_MORE_ITEM -> R.layout.hs_beacon_item_conversation_show_more
        else -> R.layout.hs_beacon_item_conversation
    }

    sealed class ConversationViewHolder(private val containerView: View) :
        LoadMoreListAdapter.ItemViewHolder<ConversationAdapterItem>(containerView) {

        class ShowMoreViewHolder(
            containerView: View,
            private val showMoreClicked: (startingPosition: Int, List<ConversationAdapterItem.Thread>) -> Unit,
            private val stringResolver: BeaconStrings
        ) : ConversationViewHolder(containerView) {

            private val binding = DividerBinding.bind(containerView)

            override fun bind(
                item: ConversationAdapterItem,
                itemClick: (ConversationAdapterItem) -> Unit
            ) = with(binding) {
                showMore.text = stringResolver.getShowMore()
                showMore.setDebouncedClickListener {
                    // adapterPosition is read when the click happens, not at bind time, so it
                    // gives the row's position at that moment. The cast throws ClassCastException
                    // if an item that is not a ShowMore is bound to this holder.
                    showMoreClicked(adapterPosition, (item as ConversationAdapterItem.ShowMore).hiddenItems)
                }
            }
        }

        class ThreadViewHolder(
            containerView: View,
            private val attachmentClick: (BeaconAttachment, String) -> Unit,
            private val conversationId: String,
            private val stringResolver: BeaconStrings,
            private val hyperlinkClicked: (String, Map<String, String>) -> Unit,
            private val linkedArticleIds: () -> Map<String, String>
        ) : ConversationViewHolder(containerView) {

            private val binding = ThreadItemBinding.bind(containerView)

            override fun bind(
                item: ConversationAdapterItem,
                itemClick: (ConversationAdapterItem) -> Unit
            ) = with(binding) {
                val threadItem = (item as ConversationAdapterItem.Thread).item

                bindHeaderText()

                // Each branch sets the visibility of button, ownerImage and ownerLabel, so a
                // recycled holder keeps nothing from the item it showed before.
                when (val author = threadItem.author) {
                    is Author.Agent -> bindOwnerStatus(threadItem.isLastMessage)
                    is Author.Customer -> bindOwner(author)
                    is Author.Bot -> hideOwner()
                }

                bindCreatedAt(threadItem.createdAt)
                // A thread the customer has not viewed gets the unread indicator.
                bindUnread(!threadItem.customerViewed)
                bindBody(threadItem.body, linkedArticleIds, hyperlinkClicked)
                bindAttachments(threadItem.attachments, attachmentClick, conversationId)
            }

            private fun bindHeaderText() = with(binding) {
                // The header reads the received text, a period and a space, then the
                // waiting-for-answer text.
                button.text = "${stringResolver.getReceived()}. " +
                        stringResolver.getWaitingForAnswer()
            }

            private fun bindAttachments(
                attachments: List<BeaconAttachment>,
                attachmentClick: (BeaconAttachment, String) -> Unit,
                conversationId: String
            ) = with(binding) {

                // Hide the container if it's empty
                if (attachments.isEmpty()) {
                    attachmentsContainer.makeGone()
                    return@with
                }

                // Create an attachment TextView for each item
                attachmentsContainer.removeAllViews()
                attachments.forEach {
                    val attachmentTextView =
                        LayoutInflater.from(itemView.context).inflate(
                            R.layout.hs_beacon_view_conversation_attachment,
                            attachmentsContainer,
                            false
                        ) as TextView

                    attachmentTextView.text = it.filename
                    // The listener captures this item's attachment, so each view reports its own
                    // file together with the conversation id.
                    attachmentTextView.setOnClickListener { _ ->
                        attachmentClick(it, conversationId)
                    }

                    attachmentsContainer.addView(attachmentTextView)
                }
                attachmentsContainer.makeVisible()
            }

            private fun bindBody(
                body: String,
                linkedArticleIds: () -> Map<String, String>,
                hyperlinkClicked: (String, Map<String, String>) -> Unit
            ) = with(binding) {
                // An empty body makes the view gone instead of showing blank text.
                if (body.isEmpty()) {
                    threadBody.makeGone()

                } else {
                    threadBody.apply {
                        text = body
                        // LinkMovementMethod is what lets links inside a TextView receive taps.
                        movementMethod = LinkMovementMethod.getInstance()
                        setHtmlText()
                        setLinkClickListener {
                            // linkedArticleIds() is called on each tap, so the adapter's current
                            // map is passed along with the url.
                            hyperlinkClicked(it, linkedArticleIds())
                        }
                        makeVisible()
                    }
                }
            }

            private fun bindCreatedAt(createdAt: String) = with(binding) {
                // The relative text is built from createdAt, with getJustNow() passed as the
                // just-now wording.
                threadDate.text = createdAt.relativeTime(
                    justNowText = stringResolver.getJustNow()
                )
            }

            private fun bindUnread(isUnread: Boolean) = with(binding) {
                if (isUnread) {
                    unreadIndicator.makeVisible()
                } else {
                    unreadIndicator.makeInvisible()
                }
            }

            /**
             * Used for Agent authors: no avatar, the getYou() label, and the header button only
             * when the thread is the last message.
             */
            private fun bindOwnerStatus(showMessagedReceived: Boolean) = with(binding) {
                ownerImage.makeGone()
                ownerLabel.text = stringResolver.getYou()
                ownerLabel.makeVisible()
                button.setVisibleOrGone(showMessagedReceived)
            }

            private fun bindOwner(customer: Author.Customer) = with(binding) {
                button.makeGone()
                ownerImage.run {
                    renderAvatarOrInitials(customer.initials, customer.image)
                    makeVisible()
                }

                // A customer with no name gets no label at all.
                customer.name?.let {
                    ownerLabel.run {
                        text = it
                        makeVisible()
                    }
                } ?: ownerLabel.makeGone()
            }

            private fun hideOwner() = with(binding) {
                button.makeGone()
                ownerImage.makeGone()
                ownerLabel.makeGone()
            }
        }
    }

    companion object {
        /**
         * These are the only types createItemViewHolder accepts, and any other value throws
         * IllegalStateException.
         */
        private const val THREAD_ITEM_TYPE = -1
        private const val SHOW_MORE_ITEM = -2
    }
}
