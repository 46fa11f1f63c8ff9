/*
 * Drives the example app end to end under Robolectric. The companion starts the API server once
 * and publishes its URL as a system property, and ExampleApp reads that property in its onCreate
 * when Robolectric creates the application for the test. run then registers the SDK's init
 * provider, builds ExampleActivity, follows the intent it started to build the SDK screen, and
 * pumps the main looper. Finally, texts and draw both walk the screen's decor view.
 */
package com.melvinia.example

import android.app.Activity
import android.content.ContentProvider
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.beaconapi.BeaconApiStandIn

/**
 * Runs the example host in Robolectric against the API stand-in on loopback: opens Beacon, prints
 * the screen that opened with its texts, and draws it to target/example-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleHost {

  companion object {
    private val standIn = BeaconApiStandIn()

    @BeforeClass @JvmStatic
    fun startStandIn() {
      System.setProperty("beacon.apiAddress", standIn.start().url)
    }

    @AfterClass @JvmStatic
    fun stopStandIn() = standIn.stop()
  }

  @Test
  fun run() {
    // What Android does at app start for the SDK's manifest provider (internal to the SDK: by name).
    Robolectric.setupContentProvider(Class.forName("com.melvinia.beacon.BeaconInitProvider").asSubclass(ContentProvider::class.java), "com.melvinia.beacon.ui.beaconinitprovider")
    // setup() runs create, start and resume; the BeaconActivity.open call in onCreate is recorded
    // by Robolectric instead of launching anything.
    val host = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
    // Null when no activity was started, and the test then fails on the next line.
    val intent = shadowOf(host).nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    val screenClass = Class.forName(intent.component!!.className) as Class<Activity>
    val screen = Robolectric.buildActivity(screenClass, intent).setup().get()
    // The SDK loads on its own threads; let the main looper take their results for a while.
    repeat(60) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(100)
    }
    println("Opened: ${screen.javaClass.name}")
    texts(screen.window.decorView).forEach { println("  $it") }
    val png = File("target/example-screen.png")
    // The quality argument has no effect for lossless PNG; the target directory must already exist
    // for the stream to open.
    png.outputStream().use { draw(screen.window.decorView).compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("Drawn: ${png.absolutePath}")
  }

  /**
   * Collects texts depth first in child order. isShown also checks ancestors, so a hidden group
   * drops its whole subtree, and blank texts are filtered out.
   */
  private fun texts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
  }

  /**
   * At w360dp-h640dp with xxhdpi (3x) the display is 1080 x 1920 pixels, and the view is measured
   * exactly to that size.
   */
  private fun draw(view: View): Bitmap {
    val metrics = view.resources.displayMetrics
    view.measure(
      View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
      View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY)
    )
    // Layout must follow measure; draw uses the laid-out bounds, and without them the views would
    // have no size.
    view.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
    return Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
      .also { view.draw(Canvas(it)) }
  }
}
