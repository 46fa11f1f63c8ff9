/*
 * Shows a customer's non-image file attachment as a chat bubble, in either a sent look or a
 * failed-upload look chosen from the event's status. bind writes the file name and then hands off
 * to one of two paths. Each path sets the name's click handler, its colour, the status line and
 * the bubble background, so a recycled holder carries nothing over from its previous event. Both
 * paths pass through setupViewDependingOnPreviousMessage, which sets the top margin and chooses
 * between the first-in-run bubble and the follow-on bubble.
 */
package app.chat.ui

import android.view.View
import androidx.core.content.ContextCompat
import app.beacon.attachments.ActionThrottle
import app.beacon.attachments.BeaconStrings
import app.beacon.binding.ChatItemAttachmentBinding
import app.chat.events.ChatMediaUi
import app.di.BeaconKoinComponent
import app.ui.extensions.makeGone
import app.ui.extensions.makeVisible
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.ui.R
import org.koin.core.component.inject

internal class AttachmentGenericViewHolder(
    private val containerView: View,
    private val onOpenAttachment: (ChatMediaUi) -> Unit,
    private val attachmentUploadFailsListener: (ChatMediaUi) -> Unit,
    private val throttler: ActionThrottle = ActionThrottle()
) : ChatViewHolder(containerView), BeaconKoinComponent {

    /**
     * Resolved lazily through Koin the first time the upload error text is needed.
     */
    private val stringResolver: BeaconStrings by inject()

    /**
     * Bound once per holder and reused for every later bind of recycled rows.
     */
    private val binding: ChatItemAttachmentBinding = ChatItemAttachmentBinding.bind(containerView)

    private fun bindSentMessage(
        event: ChatMediaUi
    ) {
        binding.statusText.makeGone()
        // Clears a retry listener left behind if this holder last showed a failed upload.
        binding.container.setOnClickListener(null)
        binding.attachment.name.setOnClickListener {
            // The open callback runs only when the throttler's interval since its last run has
            // passed, so quick repeated taps open the file once.
            throttler.runIfIntervalElapsed {
                onOpenAttachment(event)
            }
        }

        binding.attachment.name.setTextColor(
            ContextCompat.getColor(
                binding.container.context,
                R.color.hs_beacon_text_link_color
            )
        )
        // Chooses the normal sent bubble drawables; the failed path uses the matching failed
        // drawables.
        bindContainerStateSent(event)
    }

    private fun bindFailedMessage(event: ChatMediaUi) {
        // The lambda captures this bind's event, so a tap reports the attachment that is currently
        // shown.
        binding.container.setOnClickListener {
            attachmentUploadFailsListener(event)
        }
        // The name no longer opens an attachment, so its taps reach the container.
        binding.attachment.name.setOnClickListener(null)
        binding.attachment.name.isClickable = false
        binding.attachment.name.setTextColor(
            ContextCompat.getColor(
                binding.container.context,
                R.color.hs_beacon_chat_end_text_header_color
            )
        )
        // Shows the upload error text that bindSentMessage hides.
        updateStatusText()
        bindContainerStateFailed(event)
    }

    private fun updateStatusText() {
        binding.statusText.setText(stringResolver.getAttachmentUploadError())
        binding.statusText.makeVisible()
    }

    /**
     * A follow-on message from the same author gets the normal bubble, and the first in a run gets
     * the initial bubble.
     */
    private fun bindContainerStateSent(event: ChatMediaUi) {
        setupViewDependingOnPreviousMessage(
            binding.container,
            event.isPreviousFromSameAuthor,
            {
                binding.bubble.background = ContextCompat.getDrawable(
                    binding.container.context,
                    R.drawable.hs_beacon_customer_chat_normal_bubble_bg
                )
            },
            {
                binding.bubble.background = ContextCompat.getDrawable(
                    binding.container.context,
                    R.drawable.hs_beacon_customer_chat_initial_bubble_bg
                )
            }
        )
    }

    /**
     * Same margin and shape choice as bindContainerStateSent, using the failed bubble drawables.
     */
    private fun bindContainerStateFailed(event: ChatMediaUi) {
        setupViewDependingOnPreviousMessage(
            binding.container,
            event.isPreviousFromSameAuthor,
            {
                binding.bubble.background = ContextCompat.getDrawable(
                    binding.container.context,
                    R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg
                )
            },
            {
                binding.bubble.background = ContextCompat.getDrawable(
                    binding.container.context,
                    R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg
                )
            }
        )
    }

    fun bind(event: ChatMediaUi) {
        binding.attachment.name.text = event.name
        // Only FAILED goes to bindFailedMessage. Every other status, including unknown ones, hides
        // the status text and makes the name open the attachment.
        when (event.status) {
            ChatEventStatus.FAILED -> bindFailedMessage(event)
            else -> bindSentMessage(event)
        }
    }
}
