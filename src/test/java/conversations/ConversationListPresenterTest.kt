/*
 * Runs ConversationListPresenter against a StandInSdk and seeds conversations by calling the
 * server's handle directly. It then dispatches actions and awaits the state each should leave in
 * stateLiveData: paging for an identified user, and email entry for a visitor.
 */
package conversations

import app.error.AuthAction
import app.error.ConversationsState
import app.error.MessagesAction
import app.form.ConversationLoader
import app.messaging.ConversationsPageLoader
import app.messaging.SetVisitorEmailUseCase
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.presentation.ui.StandInSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.beaconapi.BeaconApiStandIn

@RunWith(RobolectricTestRunner::class)
class ConversationListPresenterTest {

  /**
   * JUnit makes a new instance per test, so each test gets its own sdk, which close releases
   * afterwards.
   */
  private val sdk = StandInSdk()

  @After
  fun close() = sdk.close()

  private val loader = ConversationLoader(sdk.datastore, ConversationsPageLoader(sdk.repository))

  private val screen = sdk.screen(ConversationListPresenter(loader, SetVisitorEmailUseCase(sdk.datastore, loader)))

  /**
   * The Email and DeviceId header makes the server file each conversation under that email;
   * subjects run from "subject 0" in send order.
   */
  private fun sendMessages(email: String, count: Int) = repeat(count) {
    sdk.standIn.handle(
      BeaconApiStandIn.Request(
        "POST", "/v1/standin-beacon/conversations", headers = mapOf("authorization" to "Beacon Email=$email,DeviceId=d"),
        body = """{"text":"message $it","subject":"subject $it"}""".toByteArray()
      )
    )
  }

  @Test
  fun `an identified user's conversations come a page at a time`() {
    sendMessages("ann@example.com", 12)
    Beacon.identify("ann@example.com")

    screen.dispatch(MessagesAction.ShowMessages)
    val first = sdk.await { screen.stateLiveData.value as? ConversationsState.Conversations }
    assertEquals(10, first.convos.size)
    assertTrue(first.hasMorePages)

    screen.dispatch(MessagesAction.ShowPage(2))
    val more = sdk.await { screen.stateLiveData.value as? ConversationsState.MoreConversations }
    // Twelve sent with ten on the first page leaves two for page 2, the oldest, so newest first
    // gives subject 1 then subject 0.
    assertEquals(listOf("subject 1", "subject 0"), more.convos.map { it.subject })
    assertFalse(more.hasMorePages)
  }

  @Test
  fun `a visitor gives an email first, and a bad one is refused`() {
    sendMessages("bob@example.com", 1)
    screen.dispatch(MessagesAction.ShowMessages)
    // Before any email is known, ShowMessages is expected to settle on Idle instead of loading.
    sdk.await { screen.stateLiveData.value as? ConversationsState.Idle }

    screen.dispatch(AuthAction.Login("bob@"))
    sdk.await { screen.stateLiveData.value as? ConversationsState.InvalidEmail }
    // A blank input is told apart from a malformed one: "bob@" gives InvalidEmail, while " " gives
    // MissingEmail.
    screen.dispatch(AuthAction.Login(" "))
    sdk.await { screen.stateLiveData.value as? ConversationsState.MissingEmail }

    screen.dispatch(AuthAction.Login("bob@example.com"))
    val state = sdk.await { screen.stateLiveData.value as? ConversationsState.Conversations }
    assertEquals(listOf("subject 0"), state.convos.map { it.subject })
    assertEquals("bob@example.com", Beacon.email())
  }
}
