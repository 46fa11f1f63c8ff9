/*
 * Opens `FullScreenImageActivity` through its `createIntent` factory. It checks which view shows
 * an image url, a gif url and a blank url, and that a failed load hides the loading indicator.
 * `KoinModules` is started with no extra modules, then given the `BeaconStrings` the activity
 * resolves, backed by its own preferences file.
 */
package com.melvinia.beacon.internal.presentation.common

import android.content.Context
import android.os.Looper
import android.view.View
import app.attributes.PrefsBeaconDatastore
import app.beacon.attachments.BeaconStrings
import app.di.KoinModules
import com.melvinia.beacon.ui.R
import external.com.github.chrisbanes.photoview.PhotoView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class FullScreenImageActivityTest {

  private val context: Context = RuntimeEnvironment.getApplication()

  private fun open(url: String) =
    Robolectric.buildActivity(FullScreenImageActivity::class.java, FullScreenImageActivity.createIntent(context, url))
      .setup().get()

  @Test
  fun `an attachment url opens zoomable and tells a failed load, a gif url opens in the gif view, a blank url fails`() {
    KoinModules.start(context, emptyList())
    val prefs = context.getSharedPreferences("full-screen-test", Context.MODE_PRIVATE)
    KoinModules.koinApplication!!.koin.loadModules(listOf(module {
      single { BeaconStrings(context.resources, PrefsBeaconDatastore(prefs)) }
    }))

    // Nothing listens on this port, so the image load fails.
    val base = "http://127.0.0.1:${ServerSocket(0).apply { close() }.localPort}/attachments/1"
    // A url ending in .png goes to the zoomable `PhotoView`, and the gif view stays hidden.
    val image = open("$base/photo.png")
    assertEquals(View.VISIBLE, image.findViewById<PhotoView>(R.id.attachmentImage).visibility)
    assertEquals(View.GONE, image.findViewById<View>(R.id.attachmentGif).visibility)
    // On the failure the indicator goes (the error is told in a snackbar).
    val indicator = image.findViewById<View>(R.id.loadingIndicator)
    // Polls up to 100 times, 50 ms apart, about five seconds in all. Idling the main looper lets
    // the failure callback posted there run.
    repeat(100) {
      if (indicator.visibility == View.VISIBLE) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
      }
    }
    assertEquals(View.GONE, indicator.visibility)

    // A url ending in .gif picks the gif view instead.
    val gif = open("$base/wave.gif")
    assertEquals(View.GONE, gif.findViewById<View>(R.id.attachmentImage).visibility)
    assertEquals(View.VISIBLE, gif.findViewById<View>(R.id.attachmentGif).visibility)

    // A blank url is told as a failed load at once, with nothing loaded.
    assertEquals(View.GONE, open("").findViewById<View>(R.id.loadingIndicator).visibility)
  }
}
