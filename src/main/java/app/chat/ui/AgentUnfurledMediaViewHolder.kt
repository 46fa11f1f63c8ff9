/*
 * View holder for an agent's unfurled media item in the chat list. The binding is created once per
 * holder and reused, so bind can run again each time the holder is recycled. bind copies the title
 * and description from the event. It then sets one of three bubble backgrounds from whether the
 * neighbouring messages share the author.
 */
package app.chat.ui

import android.view.View
import androidx.core.content.ContextCompat
import app.beacon.binding.ChatItemUnfurledBinding
import app.chat.events.ChatUnfurledMediaUi
import com.melvinia.beacon.ui.R

internal class AgentUnfurledMediaViewHolder(
    private val containerView: View
) : ChatViewHolder(containerView) {

    /**
     * Created once in the constructor and reused on every bind call.
     */
    private val binding = ChatItemUnfurledBinding.bind(containerView)

    /**
     * Only the title and description come from the event. The bubble shape depends on the
     * neighbouring messages.
     */
    fun bind(event: ChatUnfurledMediaUi) {
        with(binding) {
            unfurledTitle.text = event.title
            unfurledDescription.text = event.description
            applyBubbleLayout(event.isPreviousFromSameAuthor, event.isNextFromSameAuthor)
        }
    }

    private fun applyBubbleLayout(isPreviousFromSameAuthor: Boolean, isNextFromSameAuthor: Boolean) = with(binding) {
        // A continuation uses the middle or normal background depending on whether the next
        // message shares the author. A run start always gets the initial background, even when no
        // message follows it.
        setupViewDependingOnPreviousMessage(
            container,
            isPreviousFromSameAuthor,
            { if (isNextFromSameAuthor) applyBubbleBackground(true) else applyBubbleBackground(false) },
            { applyInitialBubble() }
        )
    }

    /**
     * true gives the middle background and false the normal one. Example: with the previous and
     * next message both from the same author it is middle; with the previous the same and the next
     * different, normal.
     */
    private fun applyBubbleBackground(isNextFromSame: Boolean) = with(binding) {
        if (isNextFromSame) {
            // The background is replaced on every bind, so no shape from an earlier item stays
            // when the holder is recycled.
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

    private fun applyInitialBubble() = with(binding) {
        bubble.background = ContextCompat.getDrawable(
            container.context,
            R.drawable.hs_beacon_agent_chat_initial_bubble_bg
        )
    }
}
