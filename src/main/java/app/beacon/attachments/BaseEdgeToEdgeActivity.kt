/*
 * Draws Beacon screens behind the system bars on Android 10 and later. After each setContentView,
 * the activity stops the window from fitting the system bars and puts an insets listener on the
 * content root. That listener sizes the status bar background view to the status bar height and
 * pads the root for the side and bottom insets. Subclasses supply beaconColors and call
 * applyStatusBarColor, which paints the background view and the window, then picks the icon style.
 */
package app.beacon.attachments

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsetsController
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import app.ui.extensions.isLightColor
import com.melvinia.beacon.ui.R

/**
 * Base activity that applies edge-to-edge window behavior and Beacon status bar colors.
 */
@Suppress("UnnecessaryAbstractClass")
abstract class BaseEdgeToEdgeActivity : AppCompatActivity() {

    /**
     * Looked up on each access, so it is null until a content view exists.
     */
    private val contentRoot: View?
        get() = findViewById(android.R.id.content)

    private val statusBarBackground: View?
        get() = findViewById(R.id.hs_beacon_status_bar_background)

    protected abstract val beaconColors: BeaconColors

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        setupEdgeToEdge()
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        setupEdgeToEdge()
    }

    private fun setupEdgeToEdge() {
        // Below API 29 the window keeps its default fitting and no listener is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return

        WindowCompat.setDecorFitsSystemWindows(window, false)
        contentRoot?.let { root ->
            ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
                applyStatusBarInsets(insets)
                applySystemBarPadding(view, insets)
                // The insets are returned unconsumed, so child views still receive them.
                insets
            }
        }
    }

    private fun applyStatusBarInsets(compat: WindowInsetsCompat) {
        statusBarBackground?.let { view ->
            val statusBarInsets = compat.getInsets(WindowInsetsCompat.Type.statusBars())
            // The view is resized to the status bar's top inset and shown. It fills the top area
            // that the root leaves unpadded.
            view.layoutParams.height = statusBarInsets.top
            view.isVisible = true
        }
    }

    private fun applySystemBarPadding(view: View, compat: WindowInsetsCompat) {
        val systemBars = compat.getInsets(WindowInsetsCompat.Type.systemBars())
        // The top padding stays 0 because the status bar background view covers that area.
        view.updatePadding(
            left = systemBars.left,
            top = 0,
            right = systemBars.right,
            bottom = getBottomInset(compat)
        )
    }

    private fun getBottomInset(compat: WindowInsetsCompat): Int {
        val systemBars = compat.getInsets(WindowInsetsCompat.Type.systemBars())
        val ime = compat.getInsets(WindowInsetsCompat.Type.ime())
        // While the keyboard is open, its inset replaces the navigation bar inset. For example,
        // ime 800 and bars 48 gives 800, and with the keyboard closed (ime 0) it gives 48.
        return ime.bottom.takeIf { it > 0 } ?: systemBars.bottom
    }

    /**
     * Uses the darkened color from getStatusBarColor, and switches to dark status bar icons when
     * that color is light.
     */
    protected fun applyStatusBarColor() {
        statusBarBackground?.setBackgroundColor(beaconColors.getStatusBarColor())
        window.statusBarColor = beaconColors.getStatusBarColor()
        // Light status bar colors get dark icons so the icons stay visible.
        window.setLightStatusBar(beaconColors.getStatusBarColor().isLightColor())
    }

    private fun Window.setLightStatusBar(on: Boolean) {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                // The mask limits the change to the light status bar flag and leaves other
                // appearance bits as they are.
                insetsController?.setSystemBarsAppearance(
                    if (on) WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS else 0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                )
            }

            // API 23 to 29 use the deprecated view flag, and below API 23 nothing changes.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                @Suppress("DEPRECATION")
                decorView.systemUiVisibility =
                    if (on) {
                        decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    } else {
                        // Clears only the light status bar bit and keeps the other visibility
                        // flags.
                        decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                    }
            }
        }
    }
}
