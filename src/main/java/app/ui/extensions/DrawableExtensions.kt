/*
 * Tints a drawable in place through DrawableCompat, so every holder of that same instance sees the
 * new colour.
 */
package app.ui.extensions

import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

fun Drawable.tint(@ColorInt color: Int) {
    DrawableCompat.setTint(this, color)
}
