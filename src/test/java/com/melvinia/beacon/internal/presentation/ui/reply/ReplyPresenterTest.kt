package com.melvinia.beacon.internal.presentation.ui.reply

import app.error.FormAction
import app.messaging.ConversationIdsFetcher
import app.messaging.SendMessageUseCase
import attachment.SaveUploadedAttachments
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.presentation.ui.StandInSdk
import com.melvinia.common.coroutines.DefaultDispatcherProvider
import conversation.ConversationDraftLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.beaconapi.BeaconApiStandIn.Request

@RunWith(RobolectricTestRunner::class)
class ReplyPresenterTest {

  private val sdk = StandInSdk()

  @After
  fun close() = sdk.close()

  private val auth = mapOf("authorization" to "Beacon Email=ann@example.com,DeviceId=d")

  private val id = sdk.standIn.handle(
    Request("POST", "/v1/standin-beacon/conversations", headers = auth, body = """{"text":"Hello"}""".toByteArray())
  ).headers.single { it.first == "Resource-ID" }.second

  private fun screen() = sdk.screen(
    ReplyPresenter(
      ConversationDraftLoader(sdk.datastore, sdk.drafts),
      SendMessageUseCase(sdk.api, ConversationIdsFetcher(sdk.api), sdk.drafts, sdk.uploader, sdk.push, sdk.identify),
      SaveUploadedAttachments(sdk.uploader, DefaultDispatcherProvider()),
      sdk.drafts
    )
  )

  private fun form(screen: app.viewmodel.BeaconViewModel): ReplyState.Form {
    screen.dispatch(FormAction.LoadForm(id))
    return sdk.await { screen.stateLiveData.value as? ReplyState.Form }
  }

  @Test
  fun `a closed half-written reply comes back as a draft, and a sent one reaches the conversation`() {
    Beacon.identify("ann@example.com")
    val screen = screen()
    assertEquals("", form(screen).draft)
    screen.dispatch(FormAction.CloseScreen(id, "Thanks, I"))
    assertEquals(ComposeReplyEvent.CloseReplyScreen(true), screen.eventLiveData.value?.peekContent())

    val again = screen()
    assertEquals("Thanks, I", form(again).draft)
    again.dispatch(FormAction.SendReply(id, "Thanks, it came", emptyList()))

    sdk.await { again.stateLiveData.value as? ReplyState.ReadyState }
    val stored = String(sdk.standIn.handle(Request("GET", "/v1/standin-beacon/conversations/$id", headers = auth)).body)
    assertTrue(stored, stored.contains("Thanks, it came"))
    assertEquals("", form(screen()).draft)
  }
}
