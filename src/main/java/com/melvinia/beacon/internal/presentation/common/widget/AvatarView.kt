/*
 * An avatar with two layers: a text of initials and an image clipped to a pill shape, which is a
 * circle on a square view. renderAvatarOrInitials starts from the initials and lets the Glide load
 * decide which layer stays.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.beacon.attachments.ImageLoadListener
import app.beacon.binding.AvatarBinding
import app.ui.extensions.makeGone
import app.ui.extensions.makeVisible
import com.bumptech.glide.Glide
import android.graphics.drawable.Drawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.melvinia.common.extensions.layoutInflater

/**
 * A round avatar: the person's initials, covered by their photo once it has loaded.
 */
internal class AvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = AvatarBinding.inflate(layoutInflater, this)

    init {
        binding.image.shapeAppearanceModel =
            ShapeAppearanceModel.builder().setAllCornerSizes(ShapeAppearanceModel.PILL).build()
    }

    fun renderInitials(initials: String) {
        // Clearing cancels any earlier load for this view, so a photo that arrives late can't
        // cover the new initials.
        Glide.with(this).clear(binding.image)
        binding.image.makeGone()
        binding.initials.text = initials
        binding.initials.makeVisible()
    }

    /**
     * Shows the initials until the photo at url has loaded; without a url, or when it fails, the
     * initials stay.
     */
    fun renderAvatarOrInitials(initials: String, url: String?) {
        renderInitials(initials)
        if (url.isNullOrBlank()) return
        // The image is shown before the load finishes. The listener then hides the initials on
        // success, or the image on failure.
        binding.image.makeVisible()
        Glide.with(this)
            .load(url)
            .listener(ImageLoadListener<Drawable>(
                onSuccess = { binding.initials.makeGone() },
                onFailure = { binding.image.makeGone() }
            ))
            .into(binding.image)
    }

    fun setAvatarElevation(elevation: Int) {
        // The int is taken as pixels; no dp conversion is made.
        this.elevation = elevation.toFloat()
    }
}
