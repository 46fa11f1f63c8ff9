/*
 * Shows an image the customer sent in the chat. The image is loaded from the event's local Uri
 * when one is present, and from its url otherwise, using the GIF path when isGif is set. A tap on
 * the image goes to onImageTap, and the event's status then decides how the row looks. When the
 * status is FAILED, a tap on the container reports the event to attachmentUploadFailsListener, an
 * upload-error text is shown and a failed bubble is chosen by author. Any other status resets
 * those same views, so a later bindEvent call on these views does not keep an earlier event's
 * failed state.
 */
package app.chat.ui

import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.beacon.attachments.BeaconStrings
import app.beacon.attachments.ImageLoader
import app.beacon.binding.ChatItemCustomerImageBinding
import app.chat.events.ChatMediaUi
import app.di.BeaconKoinComponent
import app.ui.extensions.makeGone
import app.ui.extensions.makeVisible
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.ui.R
import org.koin.core.component.inject

internal class CustomerImageViewHolder(
    private val containerView: View,
    private val attachmentUploadFailsListener: (ChatMediaUi) -> Unit,
    private val onImageTap: (String, ImageView) -> Unit
) : ChatViewHolder(containerView), BeaconKoinComponent {

    private val binding = ChatItemCustomerImageBinding.bind(containerView)
    /**
     * Injected lazily through Koin, so it is first resolved when updateStatusText runs for a
     * FAILED event.
     */
    private val stringResolver: BeaconStrings by inject()

    fun bindEvent(event: ChatMediaUi) {
        with(binding) {
            // The tapped ImageView is passed along with the url.
            imageCustomer.setOnClickListener { onImageTap(event.url, binding.imageCustomer) }
            // The image content is clipped to the view's outline, so it follows the shape of its
            // background.
            imageCustomer.clipToOutline = true
            // The event name becomes the accessibility label for the image.
            imageCustomer.contentDescription = event.name
        }

        bindImage(event)
        // Any status other than FAILED hides the status text, clears the container's tap, puts back
        // the plain bubble and passes no-op bubble callbacks.
        when (event.status) {
            // Only this branch shows the status text and makes the container tappable.
            ChatEventStatus.FAILED -> bindFailedEvent(event)
            else -> showSentState(event)
        }
    }

    private fun showSentState(event: ChatMediaUi) {
        binding.statusText.makeGone()
        // This removes any retry tap left by an earlier FAILED bind of this holder.
        binding.container.setOnClickListener(null)
        // The normal bubble is used here whatever the author, and bindPlainBubble then changes
        // nothing, because both of its callbacks are no-ops.
        binding.bubble.background = ContextCompat.getDrawable(
            binding.container.context,
            R.drawable.hs_beacon_customer_chat_normal_bubble_bg
        )
        bindPlainBubble(event)
    }

    private fun bindFailedEvent(event: ChatMediaUi) {
        // Every tap calls the listener with this event, with no throttling.
        binding.container.setOnClickListener { attachmentUploadFailsListener(event) }
        updateStatusText()
        bindBubbleBackground(event)
    }

    private fun updateStatusText() {
        binding.statusText.text = stringResolver.getAttachmentUploadError()
        binding.statusText.makeVisible()
    }

    private fun bindImage(event: ChatMediaUi) {
        // loadImageUri returns Unit, which is never null, so the elvis fallback runs only when
        // localUri is null, and exactly one loader is called.
        event.localUri?.let { loadImageUri(event, it) }
            ?: loadCustomerImage(event)
    }

    private fun loadCustomerImage(event: ChatMediaUi) {
        // A new ImageLoader wraps imageCustomer on each bind, and isGif picks the GIF or the plain
        // url loader.
        if (event.isGif) {
            ImageLoader(binding.imageCustomer).loadUrlAsGif(
                url = event.url,
                onSuccess = ::onSuccessLoadingImage
            )
        } else {
            ImageLoader(binding.imageCustomer).loadUrl(
                url = event.url,
                onSuccess = ::onSuccessLoadingImage
            )
        }
    }

    private fun loadImageUri(event: ChatMediaUi, uri: Uri) {
        if (event.isGif) {
            // This matches loadCustomerImage but takes the local Uri, with the same success
            // callback.
            ImageLoader(binding.imageCustomer).loadUriAsGif(uri, ::onSuccessLoadingImage)
        } else {
            ImageLoader(binding.imageCustomer).loadUri(uri, ::onSuccessLoadingImage)
        }
    }

    /**
     * This is passed to every ImageLoader call and makes the whole row visible once a load reports
     * success.
     */
    private fun onSuccessLoadingImage() {
        itemView.makeVisible()
    }

    private fun bindPlainBubble(event: ChatMediaUi) {
        // Both author callbacks do nothing, so this call only applies the shared layout setup to
        // the container.
        setupViewDependingOnPreviousMessage(
            binding.container,
            event.isPreviousFromSameAuthor,
            ::ignoreSameAuthor,
            ::ignoreDifferentAuthor
        )
    }

    private fun bindBubbleBackground(event: ChatMediaUi) {
        // Failed bubbles depend on the author. setNormalFailedBubble sits in the slot that
        // bindPlainBubble gives to ignoreSameAuthor, and setInitialFailedBubble sits in the
        // different-author slot.
        setupViewDependingOnPreviousMessage(
            binding.container,
            event.isPreviousFromSameAuthor,
            ::setNormalFailedBubble,
            ::setInitialFailedBubble
        )
    }

    private fun ignoreSameAuthor() {
        // no op
    }

    private fun ignoreDifferentAuthor() {
        // no op
    }

    /**
     * This is the failed bubble for a message that follows one from the same author.
     */
    private fun setNormalFailedBubble() = with(binding) {
        bubble.background = ContextCompat.getDrawable(
            container.context,
            R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg
        )
    }

    /**
     * This is the failed bubble for a message whose previous message came from a different author.
     */
    private fun setInitialFailedBubble() = with(binding) {
        bubble.background = ContextCompat.getDrawable(
            container.context,
            R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg
        )
    }
}
