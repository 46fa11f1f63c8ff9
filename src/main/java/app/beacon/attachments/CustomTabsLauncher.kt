/*
 * Opens URLs in Custom Tabs with a toolbar in the Beacon primary color. The intent is built once
 * when the launcher is created and reused for every launch, so the toolbar color is read only at
 * that time.
 */
package app.beacon.attachments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Opens URLs in Custom Tabs with a toolbar in the Beacon color.
 */
class CustomTabsLauncher(
    private val context: Context,
    private val beaconColors: BeaconColors
) {
    private var customTabsIntent: CustomTabsIntent = buildIntent()

    private fun buildIntent(): CustomTabsIntent {
        return CustomTabsIntent.Builder()
            .setDefaultColorSchemeParams(
                CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(beaconColors.getPrimaryColor())
                    .build()
            ).build().apply {
                // NEW_TASK lets launchUrl start the tab from a context that is not an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // The android-app referrer tells the browser which app package opened the
                    // page.
                    intent.putExtra(
                        Intent.EXTRA_REFERRER,
                        Uri.parse("android-app://${context.packageName}")
                    )
                }
            }
    }

    fun launch(url: String) {
        customTabsIntent.launchUrl(context, Uri.parse(url))
    }
}
