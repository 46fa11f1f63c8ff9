/*
 * Applies BeaconColors to standard widgets. The primary colour goes to backgrounds, progress and
 * overscroll. The text colour goes to foreground content, and at alpha 180 it serves for muted
 * text and unselected tabs. Buttons get state lists for enabled and disabled. Image tints choose a
 * path with isLightColor from ViewExtensions.
 */
package app.ui.extensions

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EdgeEffect
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.beacon.attachments.BeaconColors
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.melvinia.beacon.ui.R

/**
 * Only the indeterminate drawable is tinted; determinate progress keeps its own colours.
 */
fun ProgressBar.tintProgressBar(beaconColors: BeaconColors) {
    indeterminateTintList = ColorStateList.valueOf(beaconColors.getPrimaryColor())
}

fun RecyclerView.applyEdgeColor(beaconColors: BeaconColors) {
    // Overscroll effects in every direction are coloured with getPrimaryColor().
    edgeEffectFactory = object : RecyclerView.EdgeEffectFactory() {
        // A new EdgeEffect is made for each direction, with the colour read when it is created.
        override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {
            return EdgeEffect(view.context).apply {
                color = beaconColors.getPrimaryColor()
            }
        }
    }
}

fun View.applyBackgroundColor(beaconColors: BeaconColors) {
    setBackgroundColor(beaconColors.getPrimaryColor())
}

fun ViewGroup.applyBackgroundColor(beaconColors: BeaconColors) {
    setBackgroundColor(beaconColors.getPrimaryColor())
}

fun TextView.applyTextColor(beaconColors: BeaconColors) {
    setTextColor(beaconColors.getTextColor())
}

fun TextView.applyMutedTextColor(beaconColors: BeaconColors) {
    // Alpha 180 of 255 is about 71% opacity, so the text keeps its hue but looks dimmed.
    setTextColor(
        ColorUtils.setAlphaComponent(beaconColors.getTextColor(), 180),
    )
}

/**
 * For example, a primary of pure white has brightness 255, which is light, so the icon takes the
 * text colour over a primary background. A pure red primary has brightness 71, which is dark, so
 * the icon itself is tinted red.
 */
fun ImageView.applyImageTint(
    beaconColors: BeaconColors,
    allowedTintForLightColors: Boolean = false,
) {
    // Dark getPrimaryColor() colours tint the icon directly; light ones, or any colour when
    // allowedTintForLightColors is true, tint the icon with getTextColor() and the background with
    // getPrimaryColor().
    if (!allowedTintForLightColors && !beaconColors.getPrimaryColor().isLightColor()) {
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(beaconColors.getPrimaryColor()))
    } else {
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(beaconColors.getTextColor()))
        // This path needs the view to have a background, since it is used without a null check;
        // tint then changes that drawable in place.
        this.background.tint(beaconColors.getPrimaryColor())
    }
}

/**
 * The enabled state takes the beacon colours, and the disabled state takes fixed resource colours.
 */
fun Button.applyButtonColors(beaconColors: BeaconColors) {
    // for the text color
    val statesTextColor = arrayOf(
        intArrayOf(android.R.attr.state_enabled),
        intArrayOf(-android.R.attr.state_enabled),
    )

    // Index 0 pairs with state_enabled and index 1 with its negation, so both arrays must stay in
    // the same order.
    val colorsTextColor = intArrayOf(
        beaconColors.getTextColor(),
        ContextCompat.getColor(this.context, R.color.hs_beacon_button_disabled_text),
    )

    // Enabled text uses the beacon text colour, and disabled text uses a fixed resource colour.
    this.setTextColor(
        ColorStateList(
            statesTextColor,
            colorsTextColor,
        ),
    )

    // for the background color "tint list"
    val states = arrayOf(
        intArrayOf(android.R.attr.state_enabled),
        intArrayOf(-android.R.attr.state_enabled),
    )

    // Index 0 is the enabled background (primary) and index 1 the disabled one, in the same order
    // as states.
    val colors = intArrayOf(
        beaconColors.getPrimaryColor(),
        ContextCompat.getColor(this.context, R.color.hs_beacon_button_disabled_bg),
    )

    // The state list goes in as a tint over the existing background, not as a new background.
    this.backgroundTintList = ColorStateList(
        states,
        colors,
    )

    // Only MaterialButton has an icon tint.
    if (this is MaterialButton) {
        this.iconTint = ColorStateList.valueOf(beaconColors.getTextColor())
    }
}

/**
 * The indicator uses the text colour, so it stands out on the primary-coloured bar.
 */
fun TabLayout.applyTabColors(beaconColors: BeaconColors) {
    this.setSelectedTabIndicatorColor(beaconColors.getTextColor())
    this.setBackgroundColor(beaconColors.getPrimaryColor())
    // Unselected tabs use the text colour at alpha 180 (about 71%), and the selected tab uses it
    // fully opaque.
    this.setTabTextColors(
        ColorUtils.setAlphaComponent(beaconColors.getTextColor(), 180),
        beaconColors.getTextColor(),
    )
}
