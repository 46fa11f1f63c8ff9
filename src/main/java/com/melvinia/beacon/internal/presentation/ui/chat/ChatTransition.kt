/*
 * Describes the header transitions that ChatHeaderTransitioner can load into its MotionLayout, as
 * singleton objects of a sealed hierarchy. MotionChatTransition objects point to a transition
 * declared in the layout's motion scene by id. ConstraintChatTransition objects pair two header
 * state constraint sets directly. Every object reports whether it collapses the header, and the
 * transitioner allows only collapsing transitions in landscape.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import com.melvinia.beacon.ui.R

internal sealed class ChatTransition {
    abstract fun isCollapsing(): Boolean
    /**
     * The simple class name gives each object a readable name in log messages.
     */
    override fun toString() = javaClass.simpleName

    sealed class MotionChatTransition(
        private val transition: Int,
        private val collapsing: Boolean
    ) : ChatTransition() {
        /**
         * This is a transition resource id, not a constraint set id; the transitioner resolves it
         * with getTransition to find the constraint sets at either end.
         */
        val beginId get() = transition
        override fun isCollapsing() = collapsing

        object InitialToAgentsExpandedTransition : MotionChatTransition(
            R.id.transition_chat_header_initial_to_agents_expanded,
            false
        )

        object AgentsToAssignedAgentTransition : MotionChatTransition(
            R.id.transition_chat_header_agents_to_assigned_agent,
            false
        )

        object InitialToNoAgentsExpandedTransition : MotionChatTransition(
            R.id.transition_chat_header_initial_to_no_agents_expanded,
            false
        )

        object NoAgentsToAgentsTransition : MotionChatTransition(
            R.id.transition_chat_header_no_agents_to_agents,
            false
        )

        object NoAgentsToAssignedAgentTransition : MotionChatTransition(
            R.id.transition_chat_header_no_agents_to_assigned_agent,
            false
        )

        object StartToAgentAssignedCollapsedTransition : MotionChatTransition(
            R.id.transition_chat_header_start_to_agent_assigned_collapsed,
            true
        )

        object AgentsCollapsedToAssignedCollapsedTransition : MotionChatTransition(
            R.id.transition_chat_header_agents_collapsed_to_agent_assigned_collapsed,
            true
        )

        object NoAgentsCollapsedToAssignedCollapsedTransition : MotionChatTransition(
            R.id.transition_chat_header_no_agents_collapsed_to_agent_assigned_collapsed,
            true
        )

        object CollapseNoAgentsTransition : MotionChatTransition(
            R.id.transition_chat_header_collapse_no_agents,
            true
        )

        object CollapseAgentsTransition : MotionChatTransition(
            R.id.transition_chat_header_collapse_agents,
            true
        )

        object CollapseAgentAssignedTransition : MotionChatTransition(
            R.id.transition_chat_header_collapse_agent_assigned,
            true
        )
    }

    /**
     * beginId and endId are ChatHeaderState resource ids; when immediate is true, the transitioner
     * shortens the duration to 10 ms.
     */
    sealed class ConstraintChatTransition(
        val beginId: Int,
        val endId: Int,
        val immediate: Boolean,
        private val collapsing: Boolean
    ) : ChatTransition() {
        override fun isCollapsing() = collapsing

        object AgentsCollapsedToNoAgentsCollapsedTransition : ConstraintChatTransition(
            beginId = ChatHeaderState.AGENTS_COLLAPSED.resId,
            endId = ChatHeaderState.NO_AGENTS_COLLAPSED.resId,
            immediate = true,
            collapsing = true
        )

        object NoAgentsExpandedToCollapsedTransition : ConstraintChatTransition(
            beginId = ChatHeaderState.NO_AGENTS_EXPANDED.resId,
            endId = ChatHeaderState.NO_AGENTS_COLLAPSED.resId,
            immediate = true,
            collapsing = true
        )

        /**
         * Begins and ends on the same CHAT_ENDED set; the transitioner stores it without playing
         * it, as a marker that the chat has ended.
         */
        object ChatEndedTransition : ConstraintChatTransition(
            beginId = ChatHeaderState.CHAT_ENDED.resId,
            endId = ChatHeaderState.CHAT_ENDED.resId,
            immediate = true,
            collapsing = true
        )
    }
}
