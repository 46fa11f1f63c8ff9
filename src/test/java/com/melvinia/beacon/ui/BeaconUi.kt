/*
 * Shared setup for the screen tests: start resets the process-wide Koin container and chat
 * database by reflection before running app start again, and open captures what a resumed host
 * launches. The tap, texts and await helpers drive and read windows by pumping the main looper.
 */
package com.melvinia.beacon.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.di.KoinModules
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.BeaconInitProvider
import com.melvinia.beacon.internal.data.local.db.ChatDatabase
import org.koin.core.KoinApplication
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.beaconapi.BeaconApiStandIn

/** What the screens' tests share: the SDK started as at app start, a host that opens Beacon, waits. */
object BeaconUi {

  /** The Beacon API stand-in the screens' tests share, started on first use. */
  val standIn: BeaconApiStandIn by lazy { BeaconApiStandIn().start() }

  /**
   * Starts the SDK as at app start. The container is the process's; each test has a new
   * application, so the one an earlier test started (holding its context and datastore) goes first,
   * and so does the chat database of that application.
   */
  fun start(beaconId: String, apiAddress: String) {
    // get(KoinModules.KoinStarter) reads the field on that object; the safe call skips closing
    // when no earlier test started a container.
    KoinModules.KoinStarter::class.java.getDeclaredField("koinApplication").run {
      isAccessible = true
      (get(KoinModules.KoinStarter) as KoinApplication?)?.close()
      set(KoinModules.KoinStarter, null)
    }
    // get(null) and set(null, null) work only on a static field; the old database is closed before
    // the reference is dropped, not merely forgotten.
    ChatDatabase::class.java.getDeclaredField("INSTANCE").run {
      isAccessible = true
      (get(null) as ChatDatabase?)?.close()
      set(null, null)
    }
    // Robolectric creates the provider under that authority and calls its onCreate, as at process
    // start, before the Builder line runs.
    Robolectric.setupContentProvider(BeaconInitProvider::class.java, "com.melvinia.beacon.ui.beaconinitprovider")
    Beacon.Builder().withBeaconId(beaconId).withApiAddress(apiAddress).build()
  }

  /**
   * Opens Beacon from a host screen and returns the intent of the screen it started. As on a
   * device, starting an activity the manifest does not declare throws.
   */
  fun open(open: (Activity) -> Unit): Intent {
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    shadowOf(host.application).checkActivities(true)
    // The device's document picker, which the attachment buttons start.
    shadowOf(host.packageManager).addResolveInfoForIntent(
      Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"),
      ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "documents"; name = "Picker" } }
    )
    open(host)
    // nextStartedActivity removes the intent it returns, so each call reads a fresh one, and it
    // gives null when nothing was started.
    return shadowOf(host).nextStartedActivity
  }

  /** Taps [activity]'s window at the centre of [at], as a finger does: the view drawn there takes it. */
  fun tap(activity: Activity, at: Rect) {
    // DOWN then UP at one point with zero timestamps make a tap, not a long press; for a Rect(0,
    // 0, 100, 40) both events go to (50, 20).
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
      activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.exactCenterX(), at.exactCenterY(), 0))
    }
  }

  /** Lets the main looper take the SDK's background results until [what] gives a value. */
  fun <T> await(what: () -> T?): T {
    // At most 200 rounds with a 25 ms sleep, so about 5000 ms of waiting before the
    // AssertionError.
    repeat(200) {
      shadowOf(Looper.getMainLooper()).idle()
      what()?.let { return it }
      Thread.sleep(25)
    }
    throw AssertionError("timed out")
  }

  /** The texts shown in [view]'s tree. */
  fun texts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
  }

  /**
   * Returns every shown text once the wanted one is among them; the match is on whole strings, so
   * "Send" does not match "Send message".
   */
  fun awaitText(activity: Activity, text: String) = await { texts(activity.window.decorView).takeIf { text in it } }
}
