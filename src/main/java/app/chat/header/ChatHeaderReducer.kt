/*
 * Turns header actions into new view states and one-shot transition events. reduce sends each
 * action to a handler, which copies the previous state, posts the copy, and then may post an event
 * that the view maps to a transitioner call. Agent lists are mapped through AgentMapper and
 * compared with the stored list, so a reload with equal agents posts nothing. The assigned agent
 * is the state the handlers share: while one is set, agent loads update the texts without an
 * event, and AgentLeft only acts when one is set.
 */
package app.chat.header

import app.beacon.attachments.BeaconStrings
import app.chat.events.AuthorUi
import app.empty.AgentMapper
import com.melvinia.common.mvi.MviCoroutineConfig
import com.melvinia.common.mvi.MviReducer

internal class ChatHeaderReducer(
    coroutineConfig: MviCoroutineConfig,
    private val stringResolver: BeaconStrings
) : MviReducer<ChatAction, ChatHeaderViewState, ChatEvent>(coroutineConfig) {

    override fun reduce(action: ChatAction, previousState: ChatHeaderViewState) {
        when (action) {
            is ChatAction.AgentsLoaded -> handleAgentsLoaded(action.agents, previousState)
            is ChatAction.AgentAssigned -> handleAgentAssigned(action.agent, previousState)
            is ChatAction.AgentLeft -> handleAgentLeft(action.agents, previousState)
            is ChatAction.ChatEnded -> handleChatEnded(previousState, action.shouldAnimate)
            is ChatAction.Refresh -> postDefaultEvent()
        }
    }

    override val reducerName: String = "ChatHeaderReducer"

    override val initialState = ChatHeaderViewState(ConversationPhase.INITIAL)

    private fun handleAgentsLoaded(
        agents: List<Any?>,
        previousState: ChatHeaderViewState
    ) {
        val uiAgents = AgentMapper.toAgentsUi(agents)
        // When the mapped list equals the stored one, the handler returns before posting, so a
        // repeated load neither re-renders nor starts a transition.
        if (previousState.agents == uiAgents) return

        postState(
            previousState.copy(
                phase = ConversationPhase.AGENTS,
                title = stringResolver.getChatHeadingTitle(),
                subtitle1 = stringResolver.getChatHeadingSublabel(),
                agents = uiAgents
            )
        )

        // While an agent is assigned, no header transition is triggered.
        if (previousState.assignedAgent != null) return

        // The event depends only on filteredItems: a mapped result with two filtered entries gives
        // ShowAgentsList, and one with none gives ShowPlaceholder.
        val event = if (uiAgents.filteredItems.isNotEmpty()) {
            ChatEvent.ShowAgentsList
        } else {
            ChatEvent.ShowPlaceholder
        }

        postEvent(event)
    }

    private fun handleAgentAssigned(
        agent: AuthorUi,
        previousState: ChatHeaderViewState
    ) {
        // Assigning an agent equal to the one already held is ignored, so AnimateAgentAssigned
        // does not fire twice for the same agent.
        if (previousState.assignedAgent == agent) return


        val candidateState = previousState.copy(
            phase = ConversationPhase.AGENT_ASSIGNED,
            assignedAgent = agent
        )

        postState(candidateState)

        postEvent(ChatEvent.AnimateAgentAssigned)
    }

    private fun handleAgentLeft(
        agents: List<Any?>,
        previousState: ChatHeaderViewState
    ) {
        // With no assigned agent there is nothing to leave, so the action posts no state and no
        // event.
        if (previousState.assignedAgent == null) return

        val uiAgents = AgentMapper.toAgentsUi(agents)
        // Computed from the new list and passed in AnimateAgentLeft, so the view can tell whether
        // any agents remain after the departure.
        val hasAvailableAgents = uiAgents.filteredItems.isNotEmpty()

        // Clearing assignedAgent here means later AgentsLoaded actions post ShowAgentsList or
        // ShowPlaceholder events again.
        val resetState = previousState.copy(
            phase = ConversationPhase.AGENT_LEFT,
            title = stringResolver.getChatHeadingTitle(),
            subtitle1 = stringResolver.getChatHeadingSublabel(),
            agents = uiAgents,
            assignedAgent = null
        )

        postState(resetState)

        postEvent(ChatEvent.AnimateAgentLeft(hasAvailableAgents))
    }

    private fun handleChatEnded(
        previousState: ChatHeaderViewState,
        shouldAnimate: Boolean
    ) {
        // Only phase and title change, so the copied agents and assigned agent stay as they were;
        // there is no equality guard, so each ChatEnded posts a state.
        val endedState = previousState.copy(
            phase = ConversationPhase.ENDED,
            title = stringResolver.getChatEndedTitle()
        )

        postState(endedState)

        // With shouldAnimate false, the ended state is still posted and only the transition event
        // is skipped.
        if (shouldAnimate) {
            postEvent(ChatEvent.AnimateChatEnded)
        }
    }

    private fun postDefaultEvent() {
        // Refresh changes no state and only emits CollapseHeader.
        postEvent(ChatEvent.CollapseHeader)
    }
}
