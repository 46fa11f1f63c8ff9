/*
 * Binds the chat activity's header views to an MVI view model and hands header transitions to a
 * ChatHeaderTransitioner. The public setters wrap their input in ChatAction objects for the view
 * model. States come back through render, which fills texts and avatars for the current phase.
 * Events come back through reactTo, which calls the matching transitioner method. Construction
 * themes the header, routes the back and exit buttons to replaceable listeners and, when the
 * context is an Activity, listens for keyboard changes and sends a Refresh in landscape. create
 * builds the instance from the activity's motion layout and then binds it to the activity's
 * lifecycle.
 */
package app.chat.header

import android.app.Activity
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.lifecycle.LifecycleObserver
import app.beacon.attachments.BeaconStrings
import app.beacon.attachments.BeaconColors
import app.beacon.binding.ChatActivityBinding
import app.chat.events.AuthorUi
import app.di.BeaconKoinComponent
import app.ui.extensions.applyTextColor
import app.ui.extensions.isLandscape
import app.ui.extensions.tintDrawableResource
import com.melvinia.beacon.internal.presentation.common.widget.AgentsView
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.presentation.ui.chat.ChatHeaderTransitioner
import com.melvinia.beacon.ui.R
import com.melvinia.common.mvi.MviView
import com.melvinia.common.mvi.MviViewModel
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import timber.log.Timber

/**
 * The constructor is private, so instances come only from create, which also binds the lifecycle
 * owner.
 */
internal class ChatHeaderView private constructor(
    private val motionLayout: MotionLayout,
    private val transitioner: ChatHeaderTransitioner,
) : MviView<ChatAction, ChatHeaderViewState, ChatEvent>, BeaconKoinComponent, LifecycleObserver {

    /**
     * The binding is built from the motion layout's parent, so the motion layout must already sit
     * inside the activity's root view; with no parent the cast throws.
     */
    private val binding: ChatActivityBinding = ChatActivityBinding.bind(
        motionLayout.parent as View
    )

    /**
     * The listeners are stored here and read at click time, so they can be swapped or set to null
     * without touching the buttons; a click with no listener does nothing.
     */
    private var onBackClick: ((View) -> Unit)? = null
    private var onExitClick: ((View) -> Unit)? = null

    /**
     * Koin resolves this lazily under the CV_CHAT_HEADER qualifier, and this one view model
     * receives every action and also handles save and restore.
     */
    override val viewModel: MviViewModel<ChatAction, ChatHeaderViewState, ChatEvent> by inject(named("CV_CHAT_HEADER"))
    private val theme by inject<BeaconColors>()
    private val stringResolver by inject<BeaconStrings>()

    private val context = motionLayout.context

    init {
        binding.apply {
            btnBack.contentDescription = stringResolver.getEndChat()
            // Method references send clicks through the dispatch functions, so the listener used
            // is whichever one is set when the click happens.
            btnBack.setOnClickListener(::dispatchBackClick)

            btnExit.contentDescription = stringResolver.getEndChat()
            btnExit.setOnClickListener(::dispatchExitClick)

            headerAvatars.setConfig(AgentsView.Config.AdaptiveMode.HEADER)
        }

        applyTheme()
        registerKeyboardListener()
        checkVisibilityAndLoad()
    }

    private fun applyTheme() {
        binding.apply {
            title.applyTextColor(theme)
            subtitle1.applyTextColor(theme)
            assignedAgentName.applyTextColor(theme)

            toolbarHeader.setBackgroundColor(theme.primaryColor)
            headerCollapsibleSection.setBackgroundColor(theme.primaryColor)
            // The curved section is tinted with an SRC_IN colour filter, which keeps the
            // drawable's shape and paints it in the primary colour.
            headerCurvedSection.setColorFilter(theme.primaryColor, PorterDuff.Mode.SRC_IN)

            btnBack.tintDrawableResource(
                R.drawable.hs_beacon_ic_back,
                theme.textColor
            )

            btnExit.tintDrawableResource(
                R.drawable.hs_beacon_ic_exit,
                theme.textColor
            )
        }
    }

    /**
     * Only landscape sends a Refresh at construction, which the reducer answers with
     * CollapseHeader alone; a context that is not an Activity skips the check entirely.
     */
    private fun checkVisibilityAndLoad() {
        (context as? Activity)?.let { activity ->
            if (activity.isLandscape()) requestHeaderLoad()
        }
    }

    /**
     * A context that is not an Activity registers no listener, so keyboard changes then never
     * refresh the header.
     */
    private fun registerKeyboardListener() {
        (context as? Activity)?.let { activity ->
            KeyboardVisibilityEvent.setEventListener(activity) {
                onKeyboardVisibilityChanged(it)
            }
        }
    }

    private fun dispatchBackClick(view: View) {
        onBackClick?.invoke(view)
    }

    private fun dispatchExitClick(view: View) {
        onExitClick?.invoke(view)
    }

    /**
     * Called by KeyboardVisibilityEvent when keyboard state changes.
     * Only requests a header refresh when the keyboard appears.
     */
    private fun onKeyboardVisibilityChanged(isVisible: Boolean) {
        if (!isVisible) return
        // Refresh leads to CollapseHeader, which calls transitioner.onCollapse().
        requestHeaderLoad()
    }

    fun setOnBackClickListener(listener: ((View) -> Unit)?) {
        onBackClick = listener
    }

    fun setOnExitClickListener(listener: ((View) -> Unit)?) {
        onExitClick = listener
    }

    /**
     * Saving and restoring both go to the view model, so the header state survives only through
     * the same bundle passed to restoreState.
     */
    fun saveState(bundle: Bundle) {
        viewModel.saveViewState(bundle)
    }

    fun restoreState(bundle: Bundle) {
        viewModel.restoreViewState(bundle)
    }

    fun setAgents(agents: List<Any?>) {
        viewModel.interpret(ChatAction.AgentsLoaded(agents))
    }

    fun setAssignedAgent(assignedAgent: AuthorUi) {
        viewModel.interpret(ChatAction.AgentAssigned(assignedAgent))
    }

    fun setAgentsLeft(agents: List<Any?>) {
        viewModel.interpret(ChatAction.AgentLeft(agents))
    }

    /**
     * Animating is the default; passing false still sets the ended title but produces no
     * AnimateChatEnded.
     */
    fun setChatEnded(shouldAnimate: Boolean = true) {
        viewModel.interpret(ChatAction.ChatEnded(shouldAnimate))
    }

    override fun render(state: ChatHeaderViewState) {
        // Any state for which isInvalid returns true is dropped before the phase is
        // read.
        if (state.isInvalid) {
            Timber.d("ChatHeaderViewState ignored as it was invalid")
            return
        }

        // Each phase writes only its own views; for example, AGENT_ASSIGNED sets the name and
        // avatar and leaves the title and subtitle as the last AGENTS render set them.
        when (state.phase) {
            ConversationPhase.INITIAL -> {
                // No-op during initialization
            }
            ConversationPhase.AGENTS,
            ConversationPhase.AGENT_LEFT -> {
                binding.apply {
                    title.text = state.title
                    subtitle1.text = state.subtitle1
                    // Null agents leave the avatars as they were last rendered.
                    state.agents?.also {
                        headerAvatars.renderAgents(it)
                    }
                }
            }
            ConversationPhase.AGENT_ASSIGNED -> {
                binding.apply {
                    assignedAgentName.text = state.assignedAgentName
                    // A null assigned agent leaves the avatar untouched, while the name text is
                    // still written.
                    state.assignedAgent?.also {
                        assignedAgent.renderAvatarOrInitials(
                            it.displayInitials,
                            it.photo
                        )
                    }
                }
            }
            ConversationPhase.ENDED -> {
                binding.apply {
                    // The ended phase writes only the title, so the subtitle and avatars keep
                    // their earlier content.
                    title.text = state.title
                }
            }
        }
    }

    /**
     * Handle one-time UI events (side effects).
     */
    override fun reactTo(event: ChatEvent) = when (event) {
        // The when is the expression body over the sealed ChatEvent, so a new event subclass will
        // not compile until it gets a branch here.
        ChatEvent.AnimateAgentAssigned -> {
            transitioner.onAgentAssigned()
        }
        is ChatEvent.AnimateAgentLeft -> {
            // hasAgents carries the reducer's check on whether the agent list left after the
            // departure has any filtered entries.
            transitioner.onAgentLeft(event.hasAgents)
        }
        ChatEvent.ShowAgentsList -> {
            transitioner.onAgentsLoaded()
        }
        ChatEvent.ShowPlaceholder -> {
            transitioner.onNoAgentsFound()
        }
        ChatEvent.AnimateChatEnded -> {
            transitioner.onChatEnded()
        }
        ChatEvent.CollapseHeader -> {
            transitioner.onCollapse()
        }
    }

    /**
     * Used both at landscape startup and when the keyboard appears; Refresh leaves the state
     * unchanged.
     */
    private fun requestHeaderLoad() {
        viewModel.interpret(ChatAction.Refresh)
    }

    companion object {
        /**
         * init has already run, and its landscape Refresh was already sent, when
         * bindLifecycleOwner attaches the activity as lifecycle owner.
         */
        fun create(
            chatActivity: ChatActivity,
            motionSceneDelegate: ChatHeaderTransitioner
        ) = ChatHeaderView(
            chatActivity.binding.chatMotionLayout,
            motionSceneDelegate
        ).also { it.bindLifecycleOwner(chatActivity) }
    }
}
