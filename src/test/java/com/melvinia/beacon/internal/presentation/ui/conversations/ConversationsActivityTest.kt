package com.melvinia.beacon.internal.presentation.ui.conversations

import android.app.Activity
import android.view.View
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.presentation.common.widget.BeaconDataView
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationActivity
import com.melvinia.beacon.ui.BeaconUi
import com.melvinia.beacon.ui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.beaconapi.BeaconApiStandIn.Request

/** The previous messages screen against the Beacon API stand-in. */
@RunWith(RobolectricTestRunner::class)
class ConversationsActivityTest {

  private val standIn = BeaconUi.standIn

  private fun lists() = synchronized(standIn) { standIn.received.count { it.method == "GET" && it.path.endsWith("/conversations") } }

  @Test
  fun `an identified user's conversations are listed, one opens in the thread screen, and coming back reloads`() {
    BeaconUi.start("standin-beacon", standIn.url)
    val auth = mapOf("authorization" to "Beacon Email=lou@example.com,DeviceId=d")
    val id = standIn.handle(
      Request("POST", "/v1/standin-beacon/conversations", headers = auth, body = """{"text":"Where is it?","subject":"Parcel"}""".toByteArray())
    ).headers.single { it.first == "Resource-ID" }.second
    Beacon.identify("lou@example.com")

    val screen = Robolectric.buildActivity(ConversationsActivity::class.java, BeaconUi.open { ConversationsActivity.startForResult(it) })
      .setup().get()
    BeaconUi.awaitText(screen, "Parcel")
    val rows = screen.findViewById<BeaconDataView>(R.id.conversationsDataView).recyclerView
    rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.itemRoot).performClick()

    val opened = generateSequence { shadowOf(screen).nextStartedActivityForResult }.first { it.requestCode == 100 }
    assertEquals(ConversationActivity::class.java.name, opened.intent.component!!.className)
    assertEquals(id, opened.intent.getStringExtra("com.melvinia.beacon.ui.EXTRA_MESSAGE"))
    val thread = Robolectric.buildActivity(ConversationActivity::class.java, opened.intent).setup().get()
    BeaconUi.awaitText(thread, "Where is it?")
    thread.findViewById<View>(R.id.conversationCloseImage).performClick()
    assertEquals(Activity.RESULT_OK, shadowOf(thread).resultCode)
    val lists = lists()
    shadowOf(screen).receiveResult(opened.intent, shadowOf(thread).resultCode, null)
    BeaconUi.await { lists().takeIf { it > lists } }
  }
}
