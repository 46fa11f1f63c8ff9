/*
 * Computes the Beacon primary, status bar and text colors from one base color. On construction the
 * base comes from the datastore config when that config is valid, and otherwise from the default
 * color resource. setPrimaryColor recalculates the other two colors from that base.
 */
package app.beacon.attachments

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.presentation.extensions.parseColor
import com.melvinia.beacon.ui.R
import app.ui.extensions.isLightColor

/**
 * Resolves Beacon branding colors.
 */
class ThemeColors internal constructor(
    context: Context,
    datastore: BeaconDatastore
) : BeaconColors {
    private val darkTextColor = ContextCompat.getColor(context, R.color.hs_beacon_toolbar_text_dark)
    private val lightTextColor = ContextCompat.getColor(context, R.color.hs_beacon_toolbar_text_light)
    /**
     * The starting 0 values are replaced in init, because setPrimaryColor runs on every
     * construction path.
     */
    private var color: Int = 0
    private var textColor: Int = 0
    private var statusBarColor: Int = 0

    init {
        val config = datastore.configWithOverrides
        if (config.isValid) {
            setPrimaryColor(config.display.color.parseColor())
        } else {
            setPrimaryColor(
                ContextCompat.getColor(context, R.color.hs_beacon_default_color_primary)
            )
        }
    }

    private fun pickTextColor(baseColor: Int): Int {
        // A light base gets the dark text color and a dark base gets the light one, which keeps
        // text readable.
        return if (baseColor.isLightColor()) darkTextColor else lightTextColor
    }

    private fun darken(baseColor: Int): Int {
        // Each RGB channel drops by 30 and stops at 0, while alpha is kept. For example,
        // 0xFF3366CC has red 51, green 102 and blue 204, which become 21, 72 and 174.
        val amount = 30
        val r = maxOf(0, Color.red(baseColor) - amount)
        val g = maxOf(0, Color.green(baseColor) - amount)
        val b = maxOf(0, Color.blue(baseColor) - amount)
        return Color.argb(Color.alpha(baseColor), r, g, b)
    }

    /**
     * Recomputes all derived colors from one base. getPrimaryColor returns the base,
     * getStatusBarColor the darkened color, and getTextColor the text color.
     */
    override fun setPrimaryColor(baseColor: Int) {
        color = baseColor
        statusBarColor = darken(baseColor)
        textColor = pickTextColor(baseColor)
    }

    override fun getTextColor(): Int = textColor

    override fun getPrimaryColor(): Int = color

    override fun getStatusBarColor(): Int = statusBarColor
}
