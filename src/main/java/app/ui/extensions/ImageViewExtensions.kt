/*
 * ImageView helpers. They play an animated vector drawable, optionally looping, and stop it again.
 * They load a URL with Glide into a target the caller gives, and they show a drawable resource
 * with a tint. stopAnimation acts only on the AnimatedVectorDrawableCompat that
 * loadAnimatedDrawable sets.
 */
package app.ui.extensions

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.melvinia.beacon.ui.R

/**
 * With repeat true the animation restarts after every end, so it runs until stopAnimation or
 * another drawable replaces it.
 */
fun ImageView.loadAnimatedDrawable(@DrawableRes drawable: Int, repeat: Boolean) {
    val animation =
        AnimatedVectorDrawableCompat.create(this@loadAnimatedDrawable.context, drawable)

    // create returns null if the resource cannot be inflated; the image is then cleared with a
    // null drawable.
    if (animation != null) {
        if (repeat) {
            // The restart is posted to the view's queue, so it runs after the end callback has
            // returned.
            animation.registerAnimationCallback(object :
                    Animatable2Compat.AnimationCallback() {
                    override fun onAnimationEnd(drawable: Drawable?) {
                        post { animation.start() }
                    }
                })
        }
    }

    // The drawable is set on the view before it is started, so the first frame is drawn in place.
    setImageDrawable(animation)
    animation?.start()
}

fun ImageView.stopAnimation(makeGone: Boolean) {
    // Only AnimatedVectorDrawableCompat drawables are stopped; others are left running.
    val animation = drawable as? AnimatedVectorDrawableCompat
    animation?.let {
        // Clearing the drawable callback stops the drawable from invalidating this view.
        it.callback = null
        it.stop()
    }

    if (makeGone) {
        makeGone()
    }
}

/**
 * Glide loads into the given target rather than straight into this view, so the target controls
 * how the result is shown.
 */
fun ImageView.loadImageUrl(
    imageUrl: String,
    target: DrawableImageViewTarget,
) {
    // A white placeholder shows until the image loads, and dontAnimate skips the fade-in.
    Glide
        .with(context)
        .load(imageUrl)
        .placeholder(R.color.hs_beacon_white)
        .dontAnimate()
        .apply(RequestOptions().centerCrop())
        .into(target)
}

/**
 * If the resource cannot be loaded, the current image is left as it is.
 */
fun ImageView.tintDrawableResource(@DrawableRes src: Int, @ColorInt tintColor: Int) {
    AppCompatResources.getDrawable(context, src)?.let { drawable ->
        drawable.tint(tintColor)
        setImageDrawable(drawable)
    }
}
