/*
 * Supplies images for HTML image tags by returning an empty placeholder drawable at once and
 * loading the real image with Glide as a bitmap in the background. When the bitmap arrives,
 * DrawablePlaceHolder scales it to the TextView's width, gives it to the placeholder and reassigns
 * the text so the layout reserves the new size.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import android.graphics.Bitmap

internal class GlideImageGetter(
    private val textView: TextView
) : Html.ImageGetter {

    /**
     * Draws nothing until drawable is set; its bounds start empty, so the image takes no space in
     * the text until resized.
     */
    inner class PlaceholderDrawable : BitmapDrawable() {

        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }
    }

    var targets: MutableList<DrawablePlaceHolder> = mutableListOf()

    /**
     * Returns immediately, before the image is loaded; the Glide target fills the placeholder
     * later.
     */
    override fun getDrawable(source: String?): Drawable {
        val placeholderDrawable = PlaceholderDrawable()

        val glideTarget = DrawablePlaceHolder(textView, placeholderDrawable)

        Glide
            .with(textView.context)
            .asBitmap()
            .load(source)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
            .into(glideTarget)

        val target = DrawablePlaceHolder(textView, placeholderDrawable)
        targets.add(target)
        return placeholderDrawable
    }

    class DrawablePlaceHolder(
        val textView: TextView,
        val placeholder: PlaceholderDrawable
    ) : SimpleTarget<Bitmap>() {

        private fun replaceImagePlaceholder(drawable: BitmapDrawable) {
            // post queues the resize on the view's UI thread, where the view may be changed and
            // width read.
            textView.post {
                val width = textView.width
                // Keeps the aspect ratio at full view width: a 400x200 image in a 1080px view gets
                // height 1080 * 200 / 400 = 540.
                val newHeight = width * drawable.intrinsicHeight / drawable.intrinsicWidth

                val bounds = Rect(0, 0, width, newHeight)

                drawable.bounds = bounds
                // The placeholder's bounds set the space reserved in the text layout; the inner
                // drawable's bounds set where it draws.
                placeholder.bounds = bounds
                placeholder.drawable = drawable

                // Setting the text again makes the view lay out the resized placeholder
                textView.text = textView.text
                textView.invalidate()
            }
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            replaceImagePlaceholder(
                drawable = BitmapDrawable(
                    textView.resources,
                    resource
                )
            )
        }
    }
}
