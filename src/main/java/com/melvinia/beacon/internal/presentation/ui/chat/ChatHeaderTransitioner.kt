/*
 * Drives a chat header MotionLayout between header states in response to chat events such as
 * agents loading, an agent being assigned or leaving, the chat ending, or a collapse request. Each
 * public event handler picks a ChatTransition from the tracked currentState and passes it to
 * startTransition. startTransition loads the transition through applyTransition at its start, or
 * at its end when reversed, and then animates to the other end. A completion listener records the
 * settled state and parks the matching collapse transition, so a later onCollapse has a transition
 * ready from there.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import android.app.Activity
import androidx.annotation.FloatRange
import androidx.annotation.IdRes
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.TransitionAdapter
import com.melvinia.beacon.internal.presentation.ui.chat.ChatHeaderState.*
import com.melvinia.beacon.internal.presentation.ui.chat.ChatTransition.ConstraintChatTransition
import com.melvinia.beacon.internal.presentation.ui.chat.ChatTransition.ConstraintChatTransition.ChatEndedTransition
import com.melvinia.beacon.internal.presentation.ui.chat.ChatTransition.MotionChatTransition
import com.melvinia.beacon.internal.presentation.ui.chat.ChatTransition.MotionChatTransition.*
import app.ui.extensions.isLandscape
import timber.log.Timber

class ChatHeaderTransitioner(
    private val motionLayout: MotionLayout
) {
    /**
     * Seeded from the layout's state at construction and kept in step by setCurrentState; every
     * event handler chooses its transition from this value.
     */
    private var currentState: ChatHeaderState = ChatHeaderState.fromId(motionLayout.currentState)
    /**
     * The transition last loaded into the layout; applyTransition skips any transition equal to
     * it, and while it is ChatEndedTransition, completion callbacks are ignored.
     */
    private var chatTransition: ChatTransition =
        ConstraintChatTransition.NoAgentsExpandedToCollapsedTransition

    /**
     * Computed once on first use and cached, so later orientation changes are not re-read; a
     * context that is not an Activity counts as portrait.
     */
    private val landscapeCheck: Boolean by lazy {
        motionLayout.context is Activity && (motionLayout.context as Activity).isLandscape()
    }

    // Once a state settles, attach the matching collapse transition so the header can be collapsed from there
    private val transitionListener = object : TransitionAdapter() {
        override fun onTransitionCompleted(
            ml: MotionLayout,
            @IdRes stateId: Int
        ) {
            val state = ChatHeaderState.fromId(stateId)
            Timber.e("Transition completed. State: $state")
            // Once the chat has ended, a completion does not park a collapse transition, so the
            // CHAT_ENDED layout stays loaded.
            if (state == UNKNOWN || chatTransition is ChatEndedTransition) {
                return
            }

            setCurrentState(state)

            // For example, AGENTS_EXPANDED parks CollapseAgentsTransition at progress 0, its
            // start, while AGENTS_COLLAPSED parks the same transition at progress 1, its end; any
            // other state gets neither.
            val expandTransition = findExpandTransition(state)
            if (expandTransition != null) {
                applyTransition(expandTransition, 0.0f)
            } else {
                findCollapseTransition(state)?.let {
                    applyTransition(it, 1f)
                }
            }
        }
    }

    init {
        motionLayout.addTransitionListener(transitionListener)
    }

    private fun isLandscape() = landscapeCheck

    private fun setCurrentState(value: ChatHeaderState) {
        if (currentState != value) Timber.v("CurrentState updated: $value")
        currentState = value
    }

    private fun findCollapseTransition(state: ChatHeaderState): MotionChatTransition? {
        return when (state) {
            NO_AGENTS_COLLAPSED -> CollapseNoAgentsTransition
            AGENTS_COLLAPSED -> CollapseAgentsTransition
            ASSIGNED_AGENT_COLLAPSED -> CollapseAgentAssignedTransition
            else -> null
        }
    }

    private fun findExpandTransition(state: ChatHeaderState): ChatTransition? {
        return when (state) {
            // ENTRY_POINT shares the no-agents collapse transition with NO_AGENTS_EXPANDED.
            ENTRY_POINT,
            NO_AGENTS_EXPANDED -> CollapseNoAgentsTransition
            AGENTS_EXPANDED -> CollapseAgentsTransition
            ASSIGNED_AGENT_EXPANDED -> CollapseAgentAssignedTransition
            else -> null
        }
    }

    /**
     * A null transition is ignored, so handlers can pass their unmatched when-branch straight
     * through.
     */
    private fun startTransition(
        transition: ChatTransition?,
        reverse: Boolean
    ) {
        transition ?: return
        Timber.i("ChatTransition request: $transition (Reversed: $reverse)")


        // In landscape, only transitions flagged as collapsing may run; expanding ones are dropped
        // without changing state.
        if (isLandscape() && !transition.isCollapsing()) {
            Timber.i("ChatTransition request rejected. We're in landscape and it's not a collapsing transition")
            return
        }

        // A reversed run is parked at its end so that transitionToStart has a path to travel; a
        // forward run is parked at its start.
        val finalProgress = if (reverse) 1f else 0f
        applyTransition(transition, finalProgress)

        val finalStateId = when (transition) {
            is MotionChatTransition -> {
                // For a MotionChatTransition, beginId is the scene transition's id, so its start
                // and end constraint sets are read from the layout.
                motionLayout.getTransition(transition.beginId).run {
                    if (reverse) startConstraintSetId else endConstraintSetId
                }
            }
            is ConstraintChatTransition -> {
                if (reverse) transition.beginId else transition.endId
            }
        }

        // applyTransition has usually just set currentState to the opposite end, so this matches
        // only when that call returned early and the layout already sits at the target.
        if (finalStateId != currentState.resId) {
            Timber.i("Executing transition: $transition. Transitioning to ${ChatHeaderState.fromId(finalStateId)}")
            setCurrentState(ChatHeaderState.fromId(finalStateId))
            if (reverse) motionLayout.transitionToStart() else motionLayout.transitionToEnd()
        } else {
            Timber.i("NOT executing transition: $transition. We're already in the final state.")
        }
    }

    private fun applyTransition(
        transition: ChatTransition,
        @FloatRange(from = 0.0, to = 1.0) progress: Float
    ) {

        // Transitions are singleton objects, so reloading the current one is skipped and
        // currentState is left untouched.
        if (chatTransition == transition) {
            Timber.i("Already in $transition. Nothing to do.")
            return
        }

        Timber.i("ChatTransition set: $transition")
        chatTransition = transition
        when (transition) {
            is MotionChatTransition -> {
                motionLayout.setTransition(transition.beginId)
            }
            is ConstraintChatTransition -> {
                motionLayout.setTransition(transition.beginId, transition.endId)
                if (transition.immediate) {
                    // A 10 ms duration makes constraint-set switches look instant.
                    motionLayout.setTransitionDuration(10)
                }
            }
        }

        // Any progress other than exactly 0 is treated as the end of the transition.
        val toState = if (progress == 0.0f) {
            motionLayout.startState
        } else {
            // Jump straight to the end of the transition
            motionLayout.progress = 1f
            motionLayout.endState
        }
        setCurrentState(ChatHeaderState.fromId(toState))
    }

    fun onAgentsLoaded() {
        Timber.d("AgentsLoaded. CurrentState: $currentState")
        // Coming from CHAT_ENDED or NO_AGENTS_COLLAPSED, the collapsed agents transition is loaded
        // and played forward.
        val transition = when (currentState) {
            ENTRY_POINT -> InitialToAgentsExpandedTransition
            NO_AGENTS_EXPANDED -> NoAgentsToAgentsTransition
            NO_AGENTS_COLLAPSED,
            CHAT_ENDED -> CollapseAgentsTransition
            else -> null
        }

        startTransition(transition, false)
    }

    fun onNoAgentsFound() {
        Timber.d("NoAgentsFound. CurrentState: $currentState")
        val transition = when (currentState) {
            ENTRY_POINT -> InitialToNoAgentsExpandedTransition
            AGENTS_COLLAPSED -> {
                ConstraintChatTransition.AgentsCollapsedToNoAgentsCollapsedTransition
            }
            else -> null
        }

        startTransition(transition, false)
    }

    fun onAgentAssigned() {
        Timber.d("AgentAssigned. CurrentState: $currentState")
        val transition = when (currentState) {
            ENTRY_POINT -> StartToAgentAssignedCollapsedTransition
            NO_AGENTS_EXPANDED -> NoAgentsToAssignedAgentTransition
            NO_AGENTS_COLLAPSED -> NoAgentsCollapsedToAssignedCollapsedTransition
            AGENTS_COLLAPSED -> AgentsCollapsedToAssignedCollapsedTransition
            AGENTS_EXPANDED -> AgentsToAssignedAgentTransition
            else -> null
        }

        startTransition(transition, reverse = false)
    }

    fun onAgentLeft(
        hasAgents: Boolean
    ) {
        Timber.d("AgentLeft. CurrentState: $currentState")
        val transition = when (currentState) {
            // Plays the assignment transition backwards, ending on its start constraint set;
            // hasAgents picks which assignment transition is reversed.
            ASSIGNED_AGENT_COLLAPSED -> if (hasAgents)
                AgentsCollapsedToAssignedCollapsedTransition
            else
                NoAgentsCollapsedToAssignedCollapsedTransition

            ASSIGNED_AGENT_EXPANDED -> if (hasAgents)
                AgentsToAssignedAgentTransition
            else
                NoAgentsToAssignedAgentTransition

            else -> null
        }

        startTransition(transition, reverse = true)
    }

    fun onChatEnded() {
        Timber.d("ChatEnded. CurrentState: $currentState")

        // Set directly, bypassing applyTransition, so completion callbacks stay ignored until
        // another transition is loaded, for example by onAgentsLoaded from CHAT_ENDED.
        chatTransition = ChatEndedTransition
        setCurrentState(ChatHeaderState.CHAT_ENDED)
        motionLayout.transitionToState(ChatHeaderState.CHAT_ENDED.resId)
        // Reapplies the CHAT_ENDED constraint set to that state.
        motionLayout.updateState(
            ChatHeaderState.CHAT_ENDED.resId,
            motionLayout.getConstraintSet(ChatHeaderState.CHAT_ENDED.resId)
        )
    }

    fun onCollapse() {
        Timber.d("Collapse. CurrentState: $currentState")
        // For an expanded state, this is the collapse transition the listener parked at progress
        // 0, so it plays forward to the collapsed end; collapsed states get null and nothing
        // happens.
        val transition = findExpandTransition(currentState)
        startTransition(transition, false)
    }
}
