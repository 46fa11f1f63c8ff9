/*
 * Runs the live chat screen as an MVI view. User actions become ChatEvent values passed to
 * viewModel.interpret. The view model sends back ChatViewState snapshots, which render draws, and
 * one-off ChatEffect values, which reactTo carries out. Each render first submits the event list
 * to chatAdapter, then picks the ended, rating or active layout from chatViewStateUpdate. The
 * header, rating view, end-chat dialog and adapter are lateinit fields filled by setUpViews, which
 * onCreate calls last, so they must exist before render or the saved-state callbacks touch them.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView
import app.beacon.attachments.BaseConversationActivity
import app.beacon.binding.ChatActivityBinding
import app.chat.events.ChatMediaUi
import app.chat.header.ChatHeaderView
import app.chat.ui.ChatAdapter
import app.articles.ui.Analytics
import app.rating.ChatRatingView
import chat.ChatLifecycleObserver
import chat.ChatState
import app.ui.extensions.openDocumentPicker
import app.ui.extensions.openFileInApp
import app.ui.extensions.scrollToLatest
import app.ui.extensions.showSnackbar
import app.ui.extensions.makeGone
import app.ui.extensions.makeVisible
import app.ui.extensions.hideKeyboard
import beacon.list.ColorEdgeEffectFactory
import util.exhaustive
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.melvinia.beacon.internal.domain.model.FileTooLarge
import com.melvinia.beacon.internal.domain.model.InvalidExtension
import com.melvinia.beacon.internal.domain.model.InvalidFileLocation
import com.melvinia.beacon.internal.domain.model.NetworkException
import com.melvinia.beacon.internal.presentation.common.FullScreenImageActivity
import com.melvinia.beacon.internal.presentation.common.widget.ErrorView
import com.melvinia.beacon.internal.presentation.extensions.extension
import com.melvinia.beacon.internal.presentation.extensions.getDataUri
import com.melvinia.beacon.internal.presentation.ui.conversations.ConversationsActivity
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageActivity
import com.melvinia.common.lifecycle.EventObserver
import com.melvinia.common.mvi.MviView
import com.melvinia.common.mvi.MviViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import timber.log.Timber

@Suppress("MagicNumber")
internal class ChatActivity :
    BaseConversationActivity(),
    MviView<ChatEvent, ChatViewState, ChatEffect>,
    EndChatDialogFragment.EndChatDialogListener {
    /**
     * Inflated on first access with no locking, so the first read must happen on the main thread.
     * onCreate reads it through setContentView, and motionHelper reads it too.
     */
    val binding by lazy(LazyThreadSafetyMode.NONE) {
        ChatActivityBinding.inflate(layoutInflater)
    }

    /**
     * Resolved by Koin under the "CHAT_SCREEN" qualifier. The activity reaches the chat logic only
     * by passing ChatEvent values to its interpret method.
     */
    override val viewModel: MviViewModel<ChatEvent, ChatViewState, ChatEffect> by viewModel(named("CHAT_SCREEN"))

    /**
     * Bound to this activity in onCreate through observe(this).
     */
    private val chatActivityMonitor: ChatLifecycleObserver by inject()

    /**
     * One transitioner over chatMotionLayout is handed to both the header view and the rating
     * view, so both drive the same motion layout.
     */
    private val motionHelper by lazy {
        ChatHeaderTransitioner(binding.chatMotionLayout)
    }

    /**
     * Assigned in setUpViews. Any read before that, such as a render or a saved-state callback
     * arriving earlier, throws UninitializedPropertyAccessException.
     */
    private lateinit var chatHeaderView: ChatHeaderView
    private lateinit var chatRatingView: ChatRatingView

    /**
     * A single instance is reused. showEndChatDialog checks isAdded, so repeated ShowEndChatDialog
     * effects never add it twice.
     */
    private lateinit var endChatBottomDialogFragment: EndChatDialogFragment

    private lateinit var chatAdapter: ChatAdapter

    /**
     * Registered on chatAdapter in setUpViews. Each insertion or change of items scrolls the
     * history to the latest entry; removals and moves do not scroll.
     */
    private val chatAdapterObserver = object : RecyclerView.AdapterDataObserver() {

        override fun onItemRangeChanged(
            positionStart: Int,
            itemCount: Int
        ) = binding.chatHistoryRecycler.scrollToLatest()

        override fun onItemRangeInserted(
            positionStart: Int,
            itemCount: Int
        ) = binding.chatHistoryRecycler.scrollToLatest()
    }

    /**
     * Maps each upload failure type to a snackbar. An InvalidFileLocation with a null message
     * shows nothing.
     */
    private fun showAttachmentError(attachmentUploadException: AttachmentUploadException) {
        when (attachmentUploadException) {
            is FileTooLarge -> {
                binding.chatSnackCoordinator.showSnackbar(beaconStrings.getAttachmentSizeErrorMessage())
            }
            is InvalidExtension -> {
                binding.chatSnackCoordinator.showSnackbar(
                    beaconStrings.getInvalidExtensionError(
                        attachmentUploadException.documentFileCompat?.extension ?: ""
                    )
                )
            }
            is InvalidFileLocation -> {
                attachmentUploadException.message?.let {
                    binding.chatSnackCoordinator.showSnackbar(it)
                }
            }
            is NetworkException -> {
                binding.chatSnackCoordinator.showSnackbar(beaconStrings.getChatbotGenericErrorMessage())
            }
        }
        // Runs after every branch, so the bottom bar leaves its loading state whatever the failure
        // type.
        binding.chatBottomBar.showLoading(false)
    }

    /**
     * Creates every lateinit view. The header's back and exit buttons both call onExit with
     * fromBackButton false, unlike the system back press, which passes true.
     */
    private fun setUpViews() {
        configureEdgeEffect()
        chatHeaderView = ChatHeaderView.create(this, motionHelper).apply {
            setOnBackClickListener { onExit() }
            setOnExitClickListener { onExit() }
        }
        endChatBottomDialogFragment = EndChatDialogFragment.newInstance()

        // Adapter callbacks become events. A failed message is resent by its id, a failed
        // attachment is retried by its eventId, and an image tap opens the full-screen viewer
        // directly, without the view model.
        chatAdapter = ChatAdapter(
            messageFailToDeliverCallback = {
                viewModel.interpret(ChatEvent.ResendFailedMessage(it.id))
            },
            onOpenAttachment = {
                viewModel.interpret(ChatEvent.OpenAttachment(it))
            },
            attachmentUploadFailsListener = ::onAttachmentRetry,
            onImageTap = ::openFullScreenImageActivity
        ).apply {
            registerAdapterDataObserver(chatAdapterObserver)
        }

        binding.chatHistoryRecycler.adapter = chatAdapter

        chatRatingView = ChatRatingView.from(this, motionHelper)
        // Scoped to this activity's lifecycle. Each event the rating view emits reports the rating
        // as finished to the view model.
        chatRatingView.eventLiveData.observe(
            this,
            EventObserver {
                onRatingFinished()
            }
        )
    }

    private fun onAttachmentRetry(chatMediaUi: ChatMediaUi) {
        viewModel.interpret(ChatEvent.ResendFailedAttachment(chatMediaUi.eventId))
    }

    /**
     * Header precedence runs assigned agent first, then AGENT_LEFT, then the plain agent list. For
     * example, a state with an assignedAgent and chatViewStateUpdate AGENT_LEFT still calls
     * setAssignedAgent.
     */
    private fun renderHeader(state: ChatViewState) {
        with(chatHeaderView) {
            when {
                state.assignedAgent != null -> {
                    setAssignedAgent(state.assignedAgent)
                }
                state.chatViewStateUpdate == ChatState.AGENT_LEFT -> {
                    setAgentsLeft(state.agents)
                }
                else -> {
                    setAgents(state.agents)
                }
            }
        }
    }

    /**
     * Restores the active layout on every render. The bottom bar is reconfigured from this state
     * each time. The send lambda reads messageInput at click time but captures emailRequired from
     * this render, so a send is routed by the last rendered state.
     */
    private fun renderChatState(state: ChatViewState) {
        binding.chatMessageErrorView.makeGone()
        binding.chatEndedView.makeGone()
        binding.chatHistoryRecycler.makeVisible()
        binding.chatBottomBar.show(
            enableAttachments = state.enableAttachments,
            onAttachmentClick = { viewModel.interpret(ChatEvent.AttachmentButtonClick) },
            emailRequired = state.emailRequired,
            isTyping = { source -> onTypingChanged(source) },
            onSendClick = { onMessageSubmitted(binding.chatBottomBar.messageInput, state.emailRequired) },
            onAttachmentSelected = ::sendKeyboardAttachment
        )
    }

    /**
     * Replaces this screen with the send-message screen, prefilled with the availability-change
     * text.
     */
    private fun goToSendMessage() {
        startActivity(SendMessageActivity.createIntentWithMessage(this, beaconStrings.getChatAvailabilityChangeMessage()))
        finish()
    }

    /**
     * Hides history and input before showing the ErrorView built from the throwable.
     */
    private fun showError(throwable: Throwable) {
        hideChatViews()
        binding.chatMessageErrorView
            .setErrorType(ErrorView.ErrorType.BeaconViewStateError(throwable))
            .makeVisible()
    }

    private fun hideChatViews() {
        binding.chatHistoryRecycler.makeGone()
        binding.chatBottomBar.makeGone()
        // The keyboard is hidden as well, so it does not stay open over an input bar that is gone.
        binding.chatBottomBar.hideKeyboard()
    }

    private fun sendKeyboardAttachment(uri: Uri) {
        viewModel.interpret(ChatEvent.SendSelectedAttachment(uri))
    }

    private fun onMessageSubmitted(
        inputText: String,
        emailRequired: Boolean
    ) {
        // While an email is required, the submitted text is saved as the email and not sent as a
        // chat message.
        val chatEvent = if (emailRequired) {
            ChatEvent.SaveEmail(inputText)
        } else {
            ChatEvent.SendMessage(inputText)
        }
        viewModel.interpret(chatEvent)
    }

    private fun onTypingChanged(isTyping: Boolean) {
        val typingEvent = if (isTyping) ChatEvent.TypingStarted else ChatEvent.TypingStopped
        viewModel.interpret(typingEvent)
    }

    /**
     * Only backPressedCallback passes true. Header clicks use the default false, and the view
     * model receives the flag inside ExitChatClick.
     */
    private fun onExit(fromBackButton: Boolean = false) {
        viewModel.interpret(ChatEvent.ExitChatClick(fromBackButton))
    }

    private fun showEndChatDialog() {
        if (endChatBottomDialogFragment.isAdded.not()) {
            endChatBottomDialogFragment.show(
                supportFragmentManager,
                "EndChatBottomDialogFragment"
            )
        }
    }

    private fun showRating(state: ChatViewState) {
        // Rating needs an assigned agent. Without one, only a warning is logged and the screen
        // stays as it was.
        if (state.assignedAgent == null) {
            Timber.w("Assigned agent should not be null. Only previously assigned chats can be rated")
        } else {
            binding.chatBottomBar.hideKeyboard()
            chatHeaderView.setChatEnded(false)
            chatRatingView.setAssignedAgent(state.assignedAgent)
        }
    }

    /**
     * Enabled from construction, so it takes every system back press. The activity never finishes
     * on back by itself; the press becomes ExitChatClick(true) for the view model to decide.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            onExit(fromBackButton = true)
        }
    }

    private fun notifyBaseReady() {
        resumeScreen()
    }

    /**
     * onExitScreen runs only for exits that did not come from the back button. finish runs in both
     * cases. For example, exitChat(true) just finishes.
     */
    private fun exitChat(fromBack: Boolean) {
        if (fromBack.not()) {
            onExitScreen()
        }
        finish()
    }

    /**
     * Nothing happens while chatEndedReason is null. UserClosedChatNotInProgress leaves the current
     * views in place for the rating flow. Every other reason marks the header ended and hides
     * history and input before its own view is shown.
     */
    private fun renderChatEnded(state: ChatViewState) {
        state.chatEndedReason?.let { reason ->
            val isRatingFlowActivated = reason is ChatViewState.ChatEndedReason.UserClosedChatNotInProgress
            if (isRatingFlowActivated.not()) {
                chatHeaderView.setChatEnded()
                hideChatViews()
                binding.chatMessageErrorView.makeGone()
            }
            // Checked with exhaustive, so adding a new ChatEndedReason subtype forces a branch
            // here.
            when (reason) {
                is ChatViewState.ChatEndedReason.UnrecoverableError -> {
                    showError(reason.exception)
                }
                is ChatViewState.ChatEndedReason.Dismissed -> {
                    binding.chatEndedView.renderChatWasNotAssigned(::finish)
                }
                is ChatViewState.ChatEndedReason.ConversationClosed -> {
                    binding.chatEndedView.renderAgentNotAssignedUserLeft(::finish)
                }
                is ChatViewState.ChatEndedReason.UserClosedChatNotInProgress -> {
                    // Passes fromBack through, so a back-button exit skips onExitScreen.
                    exitChat(reason.fromBack)
                }
                is ChatViewState.ChatEndedReason.Default -> {
                    // A rating chat that ends with Default leaves at once. Otherwise the ended
                    // view shows the transcript notice and the conversation button as the reason
                    // flags say.
                    if (state.isRatingChat) {
                        exitChat(false)
                    } else {
                        binding.chatEndedView.renderChatEndedSuccessfully(
                            reason.showEmailTranscriptMessage,
                            reason.showViewConversationButton,
                            returnHomeClick = { exitChat(false) },
                            viewConversationClick = ::goToConversations
                        )
                    }
                }
            }.exhaustive
        }
    }

    /**
     * Opens the conversations list and closes this screen.
     */
    private fun goToConversations() {
        ConversationsActivity.start(this)
        finish()
    }

    private fun openFullScreenImageActivity(
        imageUrl: String,
        transitionView: View
    ) {
        // The scene transition pairs the tapped view only if the opened screen's view carries the
        // same transition name.
        val view = Pair(transitionView, "VIEW_FULL_SCREEN_IMAGE_NAME")
        val activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view)
        ActivityCompat.startActivity(
            this,
            FullScreenImageActivity.createIntent(this, imageUrl),
            activityOptions.toBundle()
        )
    }

    private fun showDownloadError() {
        binding.chatSnackCoordinator.showSnackbar(beaconStrings.getDownloadError())
    }

    private fun showMaxAttachmentsReached() {
        binding.chatSnackCoordinator.showSnackbar(beaconStrings.getMaxAttachmentsReached())
    }

    private fun onRatingFinished() {
        // Once the rating flow closes, the chat's data is cleared and the chat is shown as
        // ended.
        viewModel.interpret(ChatEvent.RatingFinished)
    }

    /**
     * The base configuration runs first. Then the history list gets an edge effect tinted from
     * beaconColors.
     */
    override fun configureEdgeEffect() {
        super.configureEdgeEffect()
        binding.chatHistoryRecycler.edgeEffectFactory = ColorEdgeEffectFactory(beaconColors)
    }

    fun onDismissed() {
    }

    /**
     * Confirming in the end-chat dialog asks the view model to end the chat.
     */
    override fun onConfirm() {
        viewModel.interpret(ChatEvent.EndChatConfirmed)
    }

    /**
     * Order: the view model is told about the minimise first, then resumeScreen runs, then
     * exitChat(false) calls onExitScreen and finishes.
     */
    override fun onCancel() {
        viewModel.interpret(ChatEvent.MinimizeChatClick)
        notifyBaseReady()
        // Minimise: the chat goes on without the screen (replies come as notifications).
        exitChat(fromBack = false)
    }

    override fun render(state: ChatViewState) {
        // Events are submitted on every render, before the branch, so the history stays current
        // even in the ended and rating states.
        chatAdapter.submitEvents(state.events)
        when (state.chatViewStateUpdate) {
            ChatState.ENDED -> renderChatEnded(state)
            ChatState.RATE_CHAT -> showRating(state)
            else -> {
                renderHeader(state)
                renderChatState(state)
            }
        }.exhaustive
    }

    /**
     * Carries out one-off effects. CloseScreen is passed to the rating view instead of finishing
     * here.
     */
    override fun reactTo(event: ChatEffect) {
        when (event) {
            is ChatEffect.ClearInput -> {
                binding.chatBottomBar.clearInput()
            }
            is ChatEffect.ShowAttachmentPicker -> {
                openDocumentPicker()
            }
            is ChatEffect.ShowLoading -> {
                binding.chatBottomBar.showLoading(true)
            }
            is ChatEffect.HideLoading -> {
                binding.chatBottomBar.showLoading(false)
            }
            is ChatEffect.AttachmentUploadError -> {
                showAttachmentError(event.exception)
            }
            is ChatEffect.OpenLocalFile -> {
                openFileInApp(event.uri)
            }
            is ChatEffect.ShowDownloadError -> {
                showDownloadError()
            }
            is ChatEffect.ShowMaxAttachmentsReached -> {
                showMaxAttachmentsReached()
            }
            is ChatEffect.ShowEndChatDialog -> {
                showEndChatDialog()
            }
            is ChatEffect.CloseScreen -> {
                chatRatingView.handleCloseScreen()
            }
            is ChatEffect.GoToConversations -> {
                goToConversations()
            }
            is ChatEffect.GoToSendMessage -> {
                goToSendMessage()
            }
        }.exhaustive
    }

    /**
     * Every close path passes through here: exitChat, goToConversations, goToSendMessage, and the
     * ::finish callbacks of the ended view. Analytics is notified after the base finish.
     */
    override fun finish() {
        super.finish()
        Analytics.onActivityFinished(this)
    }

    // region AppCompatActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        // Order: the back callback is registered, the content is set, the lifecycle owner is
        // bound, OnCreate is sent, the monitor observes, prepareScreen runs, and the views are
        // built last.
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(backPressedCallback)
        setContentView(binding.rootLayout)
        bindLifecycleOwner(this)
        // False when there are no extras. getBoolean also returns false when the key is absent.
        val isFromNotification = intent.extras?.getBoolean(EXTRA_NOTIFICATION_CHAT_ENDED) ?: false
        viewModel.interpret(ChatEvent.OnCreate(isFromNotification))
        chatActivityMonitor.observe(this)
        prepareScreen()
        setUpViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The header and rating view write their state before the base class saves.
        chatHeaderView.saveState(outState)
        chatRatingView.saveViewState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        chatHeaderView.restoreState(savedInstanceState)
        chatRatingView.restoreViewState(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK result with request code 1009 is handled. A missing data URI is
        // ignored. Otherwise it sends the same event as an attachment inserted from the keyboard.
        if (requestCode == 1009 &&
            resultCode == Activity.RESULT_OK
        ) {
            data.getDataUri()?.let {
                viewModel.interpret(ChatEvent.SendSelectedAttachment(it))
            }
        }
    }

    // endregion

    companion object {
        /**
         * Set only by createNotificationIntent and read in onCreate.
         */
        const val EXTRA_NOTIFICATION_CHAT_ENDED = "com.melvinia.beacon.ui.EXTRA_NOTIFICATION_CHAT_ENDED"

        fun startChatForResult(activity: Activity) {
            // Started with request code 1011, so the caller's onActivityResult receives this
            // screen's result under that code.
            activity.startActivityForResult(createIntent(activity), 1011)
        }

        fun createIntent(context: Context): Intent {
            return Intent(context, ChatActivity::class.java).apply {
                // With CLEAR_TOP, if a ChatActivity is already in the task, the activities above
                // it are cleared instead of stacking a second chat.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }

        fun createNotificationIntent(context: Context, chatEnded: Boolean = false): Intent {
            return createIntent(context).apply {
                // The extra is written only when chatEnded is true. When it is absent, onCreate
                // reads false, so both cases send the same OnCreate flag.
                if (chatEnded) {
                    putExtra(EXTRA_NOTIFICATION_CHAT_ENDED, true)
                }
            }
        }
    }
}
