/*
 * Binds a chat row for a non-image attachment: it shows the attachment name, sends taps on the
 * name through a throttle to the open callback, and switches between a loader and an icon
 * depending on the attachment status. bind runs in a fixed order: first the name text and click
 * handler, then the status, then the bubble and avatar layout. The layout step hands the
 * previous-author flag and two styling lambdas to setupViewDependingOnPreviousMessage. Each pair
 * of branches sets the same views, so every view ends in a state chosen by the current event.
 */
package app.chat.ui

import android.view.View
import androidx.core.content.ContextCompat
import app.beacon.attachments.ActionThrottle
import app.beacon.binding.ChatItemAuthorBinding
import app.chat.events.ChatMediaUi
import app.di.BeaconKoinComponent
import app.ui.extensions.makeGone
import app.ui.extensions.makeInvisible
import app.ui.extensions.makeVisible
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentStatus
import com.melvinia.beacon.ui.R

internal class AttachmentViewHolder(
    private val containerView: View,
    private val onOpenAttachment: (ChatMediaUi) -> Unit,
    private val throttler: ActionThrottle = ActionThrottle()
) : ChatViewHolder(containerView), BeaconKoinComponent {

    private val binding = ChatItemAuthorBinding.bind(containerView)

    fun bind(event: ChatMediaUi) = with(binding) {
        chatItemBubbleContent.name.text = event.name
        // The listener captures this event and replaces any earlier one, so a tap opens the
        // attachment from the latest bind.
        chatItemBubbleContent.name.setOnClickListener {
            throttler.runIfIntervalElapsed {
                onOpenAttachment(event)
            }
        }
        applyStatus(event.attachmentStatus)
        bindLayout(event)
    }

    private fun bindLayout(event: ChatMediaUi) = with(binding) {
        setupViewDependingOnPreviousMessage(
            chatItemRoot,
            event.isPreviousFromSameAuthor,
            { applyBubbleStyle(event.isNextMessageFromSameAuthor) },
            { renderInitialAuthor(event) }
        )
    }

    /**
     * Only Downloading shows the loader; any other status value falls through to the ready state.
     */
    private fun applyStatus(status: ChatAttachmentStatus) {
        if (status == ChatAttachmentStatus.Downloading) {
            showDownloading()
        } else {
            showReady()
        }
    }

    private fun showDownloading() {
        // A disabled view does not fire its click listener, so the attachment cannot be opened
        // while it is downloading.
        binding.chatItemBubbleContent.name.isEnabled = false
        // Invisible keeps the icon's layout space while it is hidden, whereas showReady removes
        // the loader from layout entirely.
        binding.chatItemBubbleContent.icon.makeInvisible()
        binding.chatItemBubbleContent.loader.makeVisible()
    }

    private fun showReady() {
        binding.chatItemBubbleContent.name.isEnabled = true
        binding.chatItemBubbleContent.icon.makeVisible()
        binding.chatItemBubbleContent.loader.makeGone()
    }

    private fun renderInitialAuthor(event: ChatMediaUi) = with(binding) {
        chatItemBubble.background = ContextCompat.getDrawable(
            chatItemRoot.context,
            R.drawable.hs_beacon_agent_chat_initial_bubble_bg
        )

        chatItemAuthorAvatar.renderAvatarOrInitials(
            event.author.displayInitials,
            event.author.photo
        )

        chatItemAuthorAvatar.makeVisible()
    }

    /**
     * The avatar is made invisible rather than gone, so its space is kept. The middle background
     * is used when the same author also sends the next message, and the normal one otherwise.
     */
    private fun applyBubbleStyle(isNextFromSame: Boolean) = with(binding) {
        chatItemAuthorAvatar.makeInvisible()
        if (isNextFromSame) {
            chatItemBubble.background = ContextCompat.getDrawable(
                chatItemRoot.context,
                R.drawable.hs_beacon_agent_chat_middle_bubble_bg
            )
        } else {
            chatItemBubble.background = ContextCompat.getDrawable(
                chatItemRoot.context,
                R.drawable.hs_beacon_agent_chat_normal_bubble_bg
            )
        }
    }
}
