/*
 * Binds an agent or system text row in the chat list. bind first chooses the content. A typing
 * event shows animated loading dots in place of the message, and any other event stops the dots
 * and shows the body as linkified, clickable text. It then fills in the author info: system
 * authors get a name label and initials only. Finally it picks the bubble background and avatar
 * visibility from the neighbouring messages' authors. hideLoadingDots lets a caller stop the dots
 * outside of bind.
 */
package app.chat.ui

import android.text.method.LinkMovementMethod
import android.view.View
import androidx.core.content.ContextCompat
import app.beacon.binding.ChatItemAgentMessageBinding
import app.chat.events.AuthorUi
import app.chat.events.ChatEventUi
import app.ui.extensions.loadAnimatedDrawable
import app.ui.extensions.makeGone
import app.ui.extensions.makeInvisible
import app.ui.extensions.makeVisible
import app.ui.extensions.setMargins
import app.ui.extensions.stopAnimation
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.presentation.extensions.linkifyWithoutFromHtml
import com.melvinia.beacon.ui.R

internal class TextMessageViewHolder(
    private val containerView: View
) : ChatViewHolder(containerView) {

    private val binding = ChatItemAgentMessageBinding.bind(containerView)

    fun bind(event: ChatEventUi) = with(binding) {
        when (event.type) {
            ChatEventType.isTypingMessage -> showTypingIndicator()
            else -> showMessageText(event.body)
        }
        bindAuthorInfo(event.author)
        bindBubbleLayout(event)
    }

    /**
     * Lets a caller stop the dots animation without rebinding the row.
     */
    fun hideLoadingDots() = with(binding) {
        loadingDots.stopAnimation(true)
    }

    private fun showTypingIndicator() = with(binding) {
        message.makeGone()
        loadingDots.makeVisible()
        loadingDots.loadAnimatedDrawable(R.drawable.hs_beacon_loading_dots, true)
    }

    private fun showMessageText(body: String) = with(binding) {
        // Stops any animation left running from an earlier typing bind of this holder.
        loadingDots.stopAnimation(true)
        message.makeVisible()
        message.text = body.linkifyWithoutFromHtml()
        // LinkMovementMethod makes the links produced by linkifyWithoutFromHtml respond to taps.
        message.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * System authors get a name label plus initials only. For all other authors the name is hidden
     * and the avatar shows their photo or initials.
     */
    private fun bindAuthorInfo(author: AuthorUi) = when {
        author.isSystem -> bindAuthorName(author)
        else -> with(binding) {
            authorName.makeGone()
            avatar.renderAvatarOrInitials(author.displayInitials, author.photo)
        }
    }

    private fun bindAuthorName(author: AuthorUi) = with(binding) {
        when {
            // A null name and an empty name both hide the label.
            author.displayName.isNullOrEmpty() -> authorName.makeGone()
            else -> {
                authorName.makeVisible()
                authorName.text = author.displayName
            }
        }
        avatar.renderInitials(author.displayInitials)
    }

    private fun bindBubbleLayout(event: ChatEventUi) = with(binding) {
        // When the row above is a line item, the bubble styling is skipped: the avatar is shown
        // and the top margin is set to zero.
        if (event.isPreviousMessageLineItem) {
            avatar.makeVisible()
            container.setMargins(marginTop = 0)
        } else {
            setupViewDependingOnPreviousMessage(
                container,
                event.isPreviousFromSameAuthor,
                { applyAgentBubble(event.isNextMessageFromSameAuthor) },
                { applyInitialBubble(event.isNextMessageFromSameAuthor) }
            )
        }
    }

    /**
     * In the continuation style the name is hidden and the avatar made invisible, keeping its
     * space. The middle background is used when the next message is from the same author, and the
     * normal one otherwise.
     */
    private fun applyAgentBubble(isNextFromSame: Boolean) = with(binding) {
        authorName.makeGone()
        avatar.makeInvisible()

        if (isNextFromSame) {
            bubble.background = ContextCompat.getDrawable(
                container.context,
                R.drawable.hs_beacon_agent_chat_middle_bubble_bg
            )
        } else {
            bubble.background = ContextCompat.getDrawable(
                container.context,
                R.drawable.hs_beacon_agent_chat_normal_bubble_bg
            )
        }
    }

    /**
     * In the first-of-group style the initial background is used when the same author continues,
     * and the normal one otherwise. The avatar is shown in both cases.
     */
    private fun applyInitialBubble(isNextFromSame: Boolean) = with(binding) {
        if (isNextFromSame) {
            bubble.background = ContextCompat.getDrawable(
                container.context,
                R.drawable.hs_beacon_agent_chat_initial_bubble_bg
            )
        } else {
            bubble.background = ContextCompat.getDrawable(
                container.context,
                R.drawable.hs_beacon_agent_chat_normal_bubble_bg
            )
        }
        avatar.makeVisible()
    }
}
