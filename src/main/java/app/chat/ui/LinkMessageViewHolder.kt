/*
 * Shows a text chat message with links that can be clicked. The body is linkified and the shared
 * layout setup is applied before the status is checked, and the status then sets the bubble and
 * the tap behaviour. For a FAILED message, container taps reach failsListener through a throttle,
 * and a failure text and a failed bubble are shown. Any other status hides the text, clears the
 * tap and picks the normal or initial bubble by author.
 */
package app.chat.ui

import android.text.method.LinkMovementMethod
import android.view.View
import androidx.core.content.ContextCompat
import app.beacon.attachments.ActionThrottle
import app.beacon.attachments.BeaconStrings
import app.beacon.binding.ChatItemTextBinding
import app.chat.events.ChatEventUi
import app.di.BeaconKoinComponent
import app.ui.extensions.makeGone
import app.ui.extensions.makeVisible
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.presentation.extensions.linkifyWithoutFromHtml
import com.melvinia.beacon.ui.R
import org.koin.core.component.inject

internal class LinkMessageViewHolder(
    private val containerView: View,
    private val failsListener: (ChatEventUi) -> Unit
) : ChatViewHolder(containerView), BeaconKoinComponent {

    private val binding = ChatItemTextBinding.bind(containerView)
    private val stringResolver: BeaconStrings by inject()
    /**
     * One throttle per holder, built with a 1_000L interval, is shared by every tap on the
     * container.
     */
    private val throttler = ActionThrottle(1_000L)

    fun bindEvent(event: ChatEventUi) = with(binding) {

        message.text = event.body.linkifyWithoutFromHtml()

        // Without LinkMovementMethod, the link spans would show but taps on them would do nothing.
        message.movementMethod = LinkMovementMethod.getInstance()
        bindEventLayout(event)
    }

    private fun bindEventLayout(event: ChatEventUi) {
        // This runs before the status branch, so the bubble background set there is the one that
        // stays.
        setupViewDependingOnPreviousMessage(
            binding.container,
            event.isPreviousFromSameAuthor
        )

        when (event.status) {
            ChatEventStatus.FAILED -> bindFailedEvent(event)
            else -> applyBubbleBackground(event.isPreviousFromSameAuthor)
        }
    }

    private fun bindFailedEvent(event: ChatEventUi) = with(binding) {
        container.setOnClickListener {
            // Taps go through runIfIntervalElapsed and do not call failsListener directly, so
            // quick repeated taps are filtered by the shared throttler.
            throttler.runIfIntervalElapsed {
                failsListener(event)
            }
        }

        statusText.makeVisible()
        statusText.text = stringResolver.getChatMessageFailed()

        // For example, a failed second message in a row from the customer gets the normal failed
        // bubble, while the first one after another author gets the initial failed bubble.
        bubble.background = if (event.isPreviousFromSameAuthor) {
            ContextCompat.getDrawable(
                binding.container.context,
                R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg
            )
        } else {
            ContextCompat.getDrawable(
                binding.container.context,
                R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg
            )
        }
    }

    /**
     * Receives isPreviousFromSameAuthor. true selects the normal bubble, false the initial
     * one.
     */
    private fun applyBubbleBackground(isPreviousFromSameAuthor: Boolean) = with(binding) {
        // This undoes the status text and the retry tap that a FAILED bind may have left on this
        // reused holder.
        statusText.makeGone()
        container.setOnClickListener(null)

        bubble.background = if (isPreviousFromSameAuthor) {
            ContextCompat.getDrawable(
                container.context,
                R.drawable.hs_beacon_customer_chat_normal_bubble_bg
            )
        } else {
            ContextCompat.getDrawable(
                container.context,
                R.drawable.hs_beacon_customer_chat_initial_bubble_bg
            )
        }
    }

    companion object
}
