/*
 * Drives ChatHeaderReducer with each action reduced against its own last state, then checks both
 * the resulting state and the one-shot events it emits. The first test walks the agents from
 * listed to assigned to left to ended. The second checks that a repeated load and a leave with
 * nothing assigned change neither state nor events.
 */
package app.chat.header

import android.content.Context
import app.attributes.PrefsBeaconDatastore
import app.beacon.attachments.BeaconStrings
import app.chat.events.AuthorUi
import app.error.ReducerExceptionHandler
import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import com.melvinia.common.coroutines.DefaultDispatcherProvider
import com.melvinia.common.mvi.MviCoroutineConfig
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChatHeaderReducerTest {

  private val context: Context = RuntimeEnvironment.getApplication()
  private val strings = BeaconStrings(
    context.resources,
    PrefsBeaconDatastore(context.getSharedPreferences("chat-header-test", Context.MODE_PRIVATE))
  )
  private val reducer = ChatHeaderReducer(
    MviCoroutineConfig(DefaultDispatcherProvider(), MainScope(), ReducerExceptionHandler()),
    strings
  )
  /**
   * Each event's content is collected only if it hasn't been handled yet, so every event lands in
   * the list once, in emission order.
   */
  private val events = mutableListOf<ChatEvent>().also { list ->
    reducer.viewEvents.observeForever { it.getContentIfNotHandled()?.let(list::add) }
  }
  private val ann = AuthorUi(5, AuthorType.agent, "Ann", "AN", "http://127.0.0.1/ann.png")
  private val bob = AuthorUi(6, AuthorType.agent, "Bob", "BO", null)

  /**
   * Each action is reduced against the state the previous one left.
   */
  private fun send(action: ChatAction) = reducer.reduce(action, reducer.lastViewState)

  @Test
  fun `the header follows the agents from listed to assigned to gone`() {
    send(ChatAction.AgentsLoaded(listOf(ann, bob)))
    assertEquals(ConversationPhase.AGENTS, reducer.lastViewState.phase)
    assertEquals(strings.getChatHeadingTitle(), reducer.lastViewState.title)
    assertEquals(listOf("Ann", "Bob"), reducer.lastViewState.agents!!.items.map { it.name })

    send(ChatAction.AgentAssigned(ann))
    assertEquals(ConversationPhase.AGENT_ASSIGNED, reducer.lastViewState.phase)
    assertEquals("Ann", reducer.lastViewState.assignedAgentName)
    // While an agent is assigned a new agent list updates the state but starts no transition.
    send(ChatAction.AgentsLoaded(listOf(ann)))

    send(ChatAction.AgentLeft(listOf(bob)))
    assertEquals(ConversationPhase.AGENT_LEFT, reducer.lastViewState.phase)
    assertNull(reducer.lastViewState.assignedAgent)

    send(ChatAction.ChatEnded(shouldAnimate = true))
    assertEquals(strings.getChatEndedTitle(), reducer.lastViewState.title)
    // The AgentsLoaded sent while an agent is assigned adds no event, so exactly these four events
    // are expected, in this order.
    assertEquals(
      listOf(ChatEvent.ShowAgentsList, ChatEvent.AnimateAgentAssigned, ChatEvent.AnimateAgentLeft(false), ChatEvent.AnimateChatEnded),
      events
    )
  }

  @Test
  fun `agents without photos show the placeholder and a leave without an assigned agent changes nothing`() {
    // A list whose only agent has no photo URL emits ShowPlaceholder instead of ShowAgentsList.
    send(ChatAction.AgentsLoaded(listOf(bob)))
    val loaded = reducer.lastViewState
    send(ChatAction.AgentsLoaded(listOf(bob)))
    // Neither the repeated load of the same list nor an empty leave with no assigned agent may
    // change the state from what the first load produced.
    send(ChatAction.AgentLeft(emptyList()))
    assertEquals(loaded, reducer.lastViewState)
    assertEquals(listOf(ChatEvent.ShowPlaceholder), events)
  }
}
