/*
 * Binds an image attachment row. It resets the error and downloading overlays, fills in the
 * localized texts and the content description, and starts an image load, as a GIF or as a plain
 * image. It then styles the avatar through setupViewDependingOnPreviousMessage. The ImageLoader
 * callbacks drive the overlays: onStart shows the downloading overlay, onError swaps it for the
 * error overlay with a retry tap, and onSuccessLoadingImage hides it. attachmentUi holds the
 * current event so that the header and the retry handler can read it, and tapping the image passes
 * its URL and the ImageView to onImageTap.
 */
package app.chat.ui

import android.view.View
import android.widget.ImageView
import app.beacon.attachments.BeaconStrings
import app.beacon.attachments.ImageLoader
import app.beacon.binding.ChatItemImageBinding
import app.chat.events.ChatMediaUi
import app.di.BeaconKoinComponent
import app.ui.extensions.makeGone
import app.ui.extensions.makeInvisible
import app.ui.extensions.makeVisible
import org.koin.core.component.inject

internal class ImageAttachmentViewHolder(
    private val containerView: View,
    private val onImageTap: (String, ImageView) -> Unit
) : ChatViewHolder(containerView), BeaconKoinComponent {

    private val binding: ChatItemImageBinding = ChatItemImageBinding.bind(containerView)
    /**
     * Assigned in bind; reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var attachmentUi: ChatMediaUi
    /**
     * Resolved lazily through Koin on first access, which is the first renderHeader call.
     */
    private val stringResolver: BeaconStrings by inject()

    fun bind(event: ChatMediaUi) = with(binding.chatItemImageAgent) {
        setOnClickListener { onImageTapped(event) }
        // Clips the drawn image to the view's outline, so a shaped background also shapes the
        // image.
        clipToOutline = true
        binding.chatItemImageErrorContainer.makeGone()
        binding.chatItemDownloadingContainer.makeGone()
        // Must come before renderHeader, which reads attachmentUi.name.
        attachmentUi = event

        renderHeader()
        // GIF events go through loadUrlAsGif; all others go through loadUrl.
        if (event.isGif) loadImage(event.url) else loadPreviewImage(event.url)
        bindLayout(event)
    }

    private fun renderHeader() {
        binding.chatItemTapToRetryText.text = stringResolver.getTapToRetry()
        binding.chatItemImageDownloadFailed.text = stringResolver.getDownloadingImageFailed()
        binding.chatItemDownloadingText.text = stringResolver.getDownloadingImageAttachment()
        binding.chatItemImageAgent.contentDescription = attachmentUi.name
    }

    private fun loadImage(url: String) {
        ImageLoader(binding.chatItemImageAgent).loadUrlAsGif(
            url = url,
            onSuccess = ::onSuccessLoadingImage,
            onError = ::onError,
            onStart = ::onStart
        )
    }

    private fun loadPreviewImage(url: String) {
        ImageLoader(binding.chatItemImageAgent).loadUrl(
            url = url,
            onSuccess = ::onSuccessLoadingImage,
            onError = ::onError,
            onStart = ::onStart
        )
    }

    private fun onStart() {
        binding.chatItemImageErrorContainer.makeGone()
        binding.chatItemDownloadingContainer.makeVisible()
    }

    private fun onError() {
        binding.chatItemDownloadingContainer.makeGone()
        // The retry listener is set again on each error and reads attachmentUi when tapped, so it
        // uses the URL of whichever event is bound at that moment.
        binding.chatItemTapToRetry.setOnClickListener {
            loadPreviewImage(attachmentUi.url)
        }
        binding.chatItemImageErrorContainer.makeVisible()
    }

    private fun onSuccessLoadingImage() {
        binding.chatItemDownloadingContainer.makeGone()
    }

    /**
     * Passes both the URL and the ImageView that shows it.
     */
    private fun onImageTapped(attachment: ChatMediaUi) = with(binding) {
        onImageTap.invoke(
            attachment.url,
            chatItemImageAgent
        )
    }

    private fun bindLayout(attachment: ChatMediaUi) = with(binding) {
        setupViewDependingOnPreviousMessage(
            chatItemRoot,
            attachment.isPreviousFromSameAuthor,
            { hideAuthorAvatar() },
            { renderAuthorAvatar(attachment) }
        )
        return@with
    }

    /**
     * Invisible rather than gone keeps the avatar's space in the row.
     */
    private fun hideAuthorAvatar() = with(binding) {
        chatItemAuthorAvatar.makeInvisible()
    }

    private fun renderAuthorAvatar(attachment: ChatMediaUi) = with(binding) {
        chatItemAuthorAvatar.renderAvatarOrInitials(
            attachment.author.displayInitials,
            attachment.author.photo
        )
        chatItemAuthorAvatar.makeVisible()
    }
}
