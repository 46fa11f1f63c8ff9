/*
 * Turns chat screen actions and two LiveData streams, the stored chat events and the chat session
 * state, into view states and one-shot effects. onStart subscribes both streams to the owner, and
 * their observers feed updates back into reduce, so session changes and user actions go through
 * the same dispatch. Most handlers launch work in appCoroutineScope and build the next state by
 * copying lastViewState, so each posted state is what later handlers build on. Both a session
 * Finished state and an init Finished result end in handleEndReason, which either moves the view
 * to rating or clears chat data and marks the chat ended.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import attachment.AttachmentDownloader
import chat.ChatEventMapper
import chat.ChatEventRepository
import com.melvinia.beacon.internal.data.local.db.ChatEventDao.EventFull
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.data.realtime.ChatEventSynchronizerService
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.melvinia.beacon.internal.presentation.ui.chat.ChatEffect.*
import com.melvinia.beacon.internal.presentation.ui.chat.ChatEvent.*
import com.melvinia.beacon.internal.presentation.ui.chat.ChatViewState.ChatEndedReason
import com.melvinia.common.lifecycle.EventObserver
import com.melvinia.common.mvi.MviCoroutineConfig
import com.melvinia.common.mvi.MviReducer
import app.chat.events.ChatMediaUi
import app.chat.events.mapEvents
import app.beacon.attachments.AttachmentUploader
import app.beacon.attachments.BeaconStrings
import kotlinx.coroutines.launch
import app.chat.session.ChatEventSender
import app.chat.session.ChatStateHolder
import app.chat.session.ChatStateHolder.ChatState
import app.chat.session.ChatStateHolder.EndReason
import timber.log.Timber
import app.chat.AttachmentSender
import app.chat.ChatDataResetter
import app.chat.ChatEnder
import app.chat.ChatLimitPolicy
import app.chat.ChatNotificationHandler
import app.chat.HelpBotTypingEventHandler
import app.chat.InitChat
import app.chat.InitChat.ChatInitState
import app.chat.SystemMessagePoster
import app.chat.ChatMessageSender
import app.chat.StartChatUseCase
import app.chat.SubmitEmailUseCase
import app.chat.TypingIndicatorSender
import util.exhaustive
import chat.ChatState as ChatViewStateUpdate

/**
 * Every collaborator comes in through the constructor, and the reducer's own fields are only the
 * vals for the stream observers, so all screen state is carried in the view states it posts.
 */
internal class ChatReducer(
    coroutineConfig: MviCoroutineConfig,
    override val reducerName: String,
    private val chatState: ChatStateHolder,
    private val beaconDatastore: BeaconDatastore,
    private val helpBot: ChatEventSender,
    private val chatEventRepository: ChatEventRepository,
    private val mapper: ChatEventMapper,
    private val chatEventSynchronizerService: ChatEventSynchronizerService,
    private val createChatUseCase: StartChatUseCase,
    private val initChatUseCase: InitChat,
    private val sendChatMessageUseCase: ChatMessageSender,
    private val sendAttachmentUseCase: AttachmentSender,
    private val removeChatDataUseCase: ChatDataResetter,
    private val userEndsChatUseCase: ChatEnder,
    private val customerTypingUseCase: TypingIndicatorSender,
    private val helpBotTypingUseCase: HelpBotTypingEventHandler,
    private val chatValidateEmailUseCase: SubmitEmailUseCase,
    private val chatErrorHandler: ChatErrorHandler,
    private val attachmentHelper: AttachmentUploader,
    private val downloadAttachmentUseCase: AttachmentDownloader,
    private val checkMaxAttachmentsUseCase: ChatLimitPolicy,
    private val clearChatNotificationUseCase: ChatNotificationHandler,
    private val saveLineItemUseCase: SystemMessagePoster,
    private val stringResolver: BeaconStrings
) :
    MviReducer<ChatEvent, ChatViewState, ChatEffect>(coroutineConfig) {

    // region Events

    private val eventsObserver = Observer<List<EventFull>> { events ->
        reduce(ChatEventsReceived(events), lastViewState)
    }

    /**
     * Wraps each distinct chat state in a one-shot event
     */
    private val chatStateEvents: LiveData<com.melvinia.common.lifecycle.Event<ChatStateHolder.ChatState>> =
        chatState.stateLiveData
            .distinctUntilChanged()
            .map { com.melvinia.common.lifecycle.Event(it) }

    /**
     * Feeds each wrapped session state into reduce as ChatStateUpdateReceived, with lastViewState
     * as the previous state.
     */
    private val chatStateObserver = EventObserver<ChatStateHolder.ChatState> {
        reduce(ChatStateUpdateReceived(it), lastViewState)
    }

    // endregion

    override val initialState: ChatViewState
        get() = ChatViewState.initial()

    /**
     * Both observers are bound to the owner, so they follow its lifecycle. The synchronizer is
     * started here only when a session is already active, for example when the screen is reopened
     * during a chat. Otherwise it is started later, when the session reaches Created or
     * AwaitingAgent.
     */
    override fun onStart(owner: LifecycleOwner) {
        chatEventRepository.observeChatEvents().observe(owner, eventsObserver)
        chatStateEvents.observe(owner, chatStateObserver)

        if (chatState.isActive()) {
            chatEventSynchronizerService.start()
        }

        clearChatNotificationUseCase.clearChatNotification()
    }

    /**
     * The previousState argument is not passed to any handler. Each handler reads lastViewState
     * itself, so a state posted by an earlier coroutine is what the next action builds on.
     */
    public override fun reduce(action: ChatEvent, previousState: ChatViewState) {
        when (action) {
            is OnCreate -> handleOnCreate(action)
            is ChatStateUpdateReceived -> handleChatState(action.update)
            is ChatEventsReceived -> handleEvents(action.events)
            is SendMessage -> onSendMessage(action.message)
            is SaveEmail -> submitEmail(action.email)
            is AttachmentButtonClick -> checkChatLimit()
            is OpenAttachment -> downloadAttachment(action.attachment)
            is SendSelectedAttachment -> sendAttachment(action.fileUri)
            is ResendFailedAttachment -> resendFailedAttachment(action.id)
            is ResendFailedMessage -> resendFailedMessage(action.id)
            is TypingStarted -> startTyping()
            is TypingStopped -> stopTyping()
            is EndChatConfirmed -> endChat(fromBack = false)
            is MinimizeChatClick -> sendClosedEventIfActive()
            is ExitChatClick -> onExitChatClick(action.fromBack)
            is RatingFinished -> resetToEnded()
        }.exhaustive
    }

    // region Chat start up actions

    private fun initChat() {
        // Init runs twice: first from cache, so agents can be shown quickly, then against the
        // backend, whose result replaces the cached one. The help bot typing indicator stays on
        // across both calls.
        appCoroutineScope.launch {
            helpBotTypingUseCase.updateHelpBotTyping(true)

            // Init state
            var initState = initChatUseCase.init(fromCache = true)
            // If the cached result is Finished, handleEndReason ignores it while the view still
            // equals the initial state. So an ended chat only shows as ended once some other state
            // has been posted.
            handleInitState(initState)

            // Request backend value
            initState = initChatUseCase.init(fromCache = false)
            handleInitState(initState)

            helpBotTypingUseCase.updateHelpBotTyping(false)
        }
    }

    /**
     * Initial clears any end reason, so a fresh agent list shows the chat as open. Finished defers
     * to the shared end path rather than posting a state here.
     */
    private fun handleInitState(state: ChatInitState) {
        when (state) {
            is ChatInitState.Initial -> postState(
                lastViewState.copy(
                    chatViewStateUpdate = ChatViewStateUpdate.AGENTS_LOADED,
                    agents = state.agents,
                    chatEndedReason = null
                )
            )
            // The end reason stays: a chat ended while the backend was asked (a reopened chat
            // ended at once) must not be revived by the late result.
            is ChatInitState.Started -> postState(
                lastViewState.copy(
                    chatViewStateUpdate = ChatViewStateUpdate.AGENT_ASSIGNED,
                    assignedAgent = state.assignedAgent,
                    enableAttachments = state.attachmentsEnabled
                )
            )
            is ChatInitState.Finished -> handleEndReason(state.reason)
        }
    }

    // endregion

    // region ChatStateHolder Events

    private fun handleOnCreate(onCreate: OnCreate) {
        // An ended chat goes to the conversations list without running init. Init runs only
        // while the view state still equals the initial state, so an OnCreate arriving after any
        // state has been posted does not run it again.
        if (onCreate.chatEnded) {
            postEvent(GoToConversations)
        } else if (lastViewState == initialState) {
            initChat()
        }
    }

    /**
     * Idle only clears stored chat data and posts no view state. Finished stops syncing before the
     * end reason is handled.
     */
    private fun handleChatState(chatState: ChatState) {
        when (chatState) {
            is ChatState.Initial -> appCoroutineScope.launch {
                // The greeting comes from the help bot, and it reaches the screen as a stored
                // event rather than as a view state change.
                helpBot.sendGreeting()
            }
            is ChatState.MissingEmail -> appCoroutineScope.launch {
                // The prompt is sent before MISSING_EMAIL is posted, and isCreatingChat is reset
                // because creation pauses until an email is submitted.
                helpBot.sendEmailPrompt()

                postState(
                    lastViewState.copy(
                        chatViewStateUpdate = ChatViewStateUpdate.MISSING_EMAIL,
                        isCreatingChat = false,
                        emailRequired = true
                    )
                )
            }
            is ChatState.Created -> {
                appCoroutineScope.launch {
                    helpBot.sendConfirmationMessage()

                    postState(
                        lastViewState.copy(
                            chatViewStateUpdate = ChatViewStateUpdate.ON_REMOTE,
                            isCreatingChat = false,
                            emailRequired = false
                        )
                    )
                }
                // This call is outside the coroutine, so syncing starts at once rather than after
                // the confirmation message has been sent.
                chatEventSynchronizerService.start()
            }
            is ChatState.AwaitingAgent -> {
                // postValue keeps only the latest state, so a Created posted just before can be
                // missed: the synchronizer is started here too (starting it again is harmless).
                chatEventSynchronizerService.start()
                // A non-null assignedAgent means an agent had been assigned and the session fell
                // back to waiting, which shows as AGENT_LEFT. Because the agent is cleared below,
                // a second AwaitingAgent in a row shows as AWAITING_AGENT.
                val newChatUpdate = if (lastViewState.assignedAgent == null) {
                    ChatViewStateUpdate.AWAITING_AGENT
                } else {
                    ChatViewStateUpdate.AGENT_LEFT
                }

                postState(
                    lastViewState.copy(
                        chatViewStateUpdate = newChatUpdate,
                        assignedAgent = null,
                        isCreatingChat = false,
                        emailRequired = false
                    )
                )
            }
            is ChatState.Started -> postState(
                lastViewState.copy(
                    chatViewStateUpdate = ChatViewStateUpdate.AGENT_ASSIGNED,
                    assignedAgent = mapper.apiToAuthorUi(chatState.agent),
                    enableAttachments = beaconDatastore.contactFormOptions.allowAttachments,
                    emailRequired = false
                )
            )
            is ChatState.Finished -> {
                chatEventSynchronizerService.stop()
                handleEndReason(chatState.reason)
            }
            is ChatState.Idle -> clearChatData()
        }
    }

    // endregion

    // region Chat events

    private fun handleEvents(events: List<EventFull>) {
        // Only update chat if chat hasn't ended
        if (events.isNotEmpty() && (lastViewState.isRatingChat || !lastViewState.hasChatEnded)) {
            // The whole list is remapped and replaces the previous events. An empty list is
            // skipped, so a cleared store does not blank messages already on screen. Updates still
            // arrive during rating even though the chat has ended.
            postState(
                lastViewState.copy(
                    chatViewStateUpdate = ChatViewStateUpdate.MESSAGE,
                    events = events.mapEvents(mapper)
                )
            )
        }
    }

    // endregion

    // region Create / send messages to chat

    private fun onSendMessage(message: String) {
        // If we haven't created a chat yet, create it with the message, else add message to existing chat
        if (!chatState.isActive() && !lastViewState.isCreatingChat) {
            // The isCreatingChat guard makes messages typed while creation is running go through
            // sendChatMessage, instead of starting a second creation.
            createChat(message)
        } else {
            sendChatMessage(message)
        }
    }

    /**
     * ClearInput is posted without waiting for the send, so the input empties even if sending
     * later fails.
     */
    private fun sendChatMessage(message: String) {
        appCoroutineScope.launch {
            sendChatMessageUseCase.sendMessage(message)
        }
        postEvent(ClearInput)
    }

    private fun checkChatLimit() {
        appCoroutineScope.launch {
            // The limit is evaluated against the events currently shown. Under the limit opens the
            // picker, and at the limit shows the limit notice.
            val eventToSend = when (checkMaxAttachmentsUseCase.evaluateChatLimit(lastViewState.events)) {
                ChatLimitPolicy.ChatLimitStatus.UnderLimit -> ChatEffect.ShowAttachmentPicker
                ChatLimitPolicy.ChatLimitStatus.LimitReached -> ShowMaxAttachmentsReached
            }
            postEvent(eventToSend)
        }
    }

    private fun submitEmail(email: String) {
        appCoroutineScope.launch {
            when (chatValidateEmailUseCase.submitEmail(email)) {
                // A valid email restarts creation with no subject, flagged as email entered. An
                // invalid one only makes the help bot reply, so the user stays in the email step.
                SubmitEmailUseCase.EmailResult.SuccessResult -> createChat(hasEnteredEmail = true)
                SubmitEmailUseCase.EmailResult.InvalidEmailResult -> helpBot.sendEmailNotValidMessage()
            }
        }
    }

    private fun createChat(subject: String? = null, hasEnteredEmail: Boolean = false) {
        // The first and last posted states bracket creation with isCreatingChat, which
        // onSendMessage uses to route new messages.
        appCoroutineScope.launch {
            postEvent(ClearInput)
            try {
                postState(
                    lastViewState.copy(
                        chatViewStateUpdate = ChatViewStateUpdate.CHAT_CREATION_UPDATE,
                        isCreatingChat = true
                    )
                )

                // The subject is stored with SUBJECT status before startChat runs, so the first
                // message is in place when the chat is created.
                subject?.let {
                    // Send subject
                    sendChatMessageUseCase.sendMessage(it, ChatEventStatus.SUBJECT)
                }

                // Create chat
                helpBotTypingUseCase.updateHelpBotTyping(true)
                createChatUseCase.startChat(hasEnteredEmail)
                helpBotTypingUseCase.updateHelpBotTyping(false)

                postState(
                    lastViewState.copy(
                        chatViewStateUpdate = ChatViewStateUpdate.CHAT_CREATION_UPDATE,
                        isCreatingChat = false
                    )
                )
            } catch (e: Throwable) {
                // Resetting isCreatingChat lets the next send attempt creation again, because the
                // session is still not active. The error handler gets handleUnrecoverableError as
                // its callback, and that callback ends the view with an UnrecoverableError reason.
                postState(
                    lastViewState.copy(
                        chatViewStateUpdate = ChatViewStateUpdate.CHAT_CREATION_UPDATE,
                        isCreatingChat = false
                    )
                )
                chatErrorHandler.handleChatCreationError(e) {
                    handleUnrecoverableError(it)
                }
                // This is repeated here because a throw from startChat skips the call after it.
                helpBotTypingUseCase.updateHelpBotTyping(false)
            }
        }
    }

    /**
     * Re-sends the attachment with the given [id] unless the attachment limit has been reached.
     */
    private fun resendFailedAttachment(id: String) {
        appCoroutineScope.launch {
            try {
                // For example, under the limit the event is reloaded and ShowLoading is posted.
                // The finally block then posts HideLoading straight after.
                val eventToSend = when (checkMaxAttachmentsUseCase.evaluateChatLimit(lastViewState.events)) {
                    ChatLimitPolicy.ChatLimitStatus.UnderLimit -> {
                        chatEventRepository.reloadEvent(id)
                        ShowLoading
                    }
                    ChatLimitPolicy.ChatLimitStatus.LimitReached -> ShowMaxAttachmentsReached
                }
                postEvent(eventToSend)
            } catch (e: Throwable) {
                Timber.e(e, "Couldn't send attachment with id: $id. Reason: ${e.message}")
            } finally {
                // HideLoading is posted on every path, including after an error has been
                // logged.
                postEvent(HideLoading)
            }
        }
    }

    /**
     * Unlike the attachment resend, there is no limit check and no loading effect. Errors are only
     * logged.
     */
    private fun resendFailedMessage(id: String) {
        appCoroutineScope.launch {
            try {
                chatEventRepository.reloadEvent(id)
            } catch (e: Throwable) {
                Timber.e(e, "Couldn't send message with id: $id. Reason: ${e.message}")
            }
        }
    }

    // endregion

    // region Typing indicators

    private fun startTyping() {
        appCoroutineScope.launch {
            // The indicator is sent from a coroutine, so a fast start and stop pair may not reach
            // the use case in the order the actions were reduced.
            customerTypingUseCase.sendTypingIndicator(true)
        }
    }

    private fun stopTyping() {
        appCoroutineScope.launch {
            customerTypingUseCase.sendTypingIndicator(false)
        }
    }

    // endregion

    // region Attachments

    private fun downloadAttachment(media: ChatMediaUi) {
        appCoroutineScope.launch {
            // A success opens the downloaded local copy, and a failure only shows an error effect.
            // No view state changes either way.
            val localEvent = when (val localAttachmentUri = downloadAttachmentUseCase.download(media)) {
                is AttachmentDownloader.DownloadResult.AttachmentDownloadSuccess -> OpenLocalFile(localAttachmentUri.localUri)
                is AttachmentDownloader.DownloadResult.Failure -> ShowDownloadError
            }

            postEvent(localEvent)
        }
    }

    private fun sendAttachment(fileUri: Uri) {
        appCoroutineScope.launch {
            try {
                postEvent(ShowLoading)
                // The picked Uri is prepared first, and the prepared attachment supplies both the
                // Uri and the document file passed to the sender.
                val attachment = attachmentHelper.prepareAttachment(fileUri)
                sendAttachmentUseCase.sendAttachment(attachment.toUri(), attachment.documentFileCompat)
                postEvent(HideLoading)
            } catch (e: AttachmentUploadException) {
                // Only AttachmentUploadException becomes an effect, and on that path
                // HideLoading is not posted.
                postEvent(AttachmentUploadError(e))
            }
        }
    }

    // endregion

    // region Exit / Leave Actions

    private fun sendClosedEventIfActive() {
        appCoroutineScope.launch {
            // The closed event is sent only for an active session. Send errors are logged at debug
            // level and never reach the screen.
            if (chatState.isActive()) {
                try {
                    chatEventRepository.sendClosedEvent()
                } catch (t: Throwable) {
                    Timber.d("Ignoring error sending beacon close event: ${t.message}")
                }
            }
        }
    }

    /**
     * For a session that is not active, local data is cleared and ENDED is posted at once, since
     * no Finished state will come to end it. The end use case is called in both cases. For an
     * active chat, the ended view comes later through the Finished session state.
     */
    private fun endChat(fromBack: Boolean) {
        if (!chatState.isActive()) {
            clearChatData()
            postState(
                lastViewState.copy(
                    chatViewStateUpdate = ChatViewStateUpdate.ENDED,
                    chatEndedReason = ChatEndedReason.UserClosedChatNotInProgress(fromBack)
                )
            )
        }

        appCoroutineScope.launch {
            userEndsChatUseCase.endChat()
        }
    }

    /**
     * An active chat asks for confirmation, so ending happens only through EndChatConfirmed. A
     * chat being rated closes the screen, and any other state ends the chat directly.
     */
    private fun onExitChatClick(fromBack: Boolean) {
        if (chatState.isActive()) {
            postEvent(ShowEndChatDialog)
        } else if (lastViewState.isRatingChat) {
            postEvent(CloseScreen)
        } else {
            endChat(fromBack)
        }
    }

    // endregion

    // region Reset / Clear chat

    private fun resetToEnded() {
        // Called after rating. Chat data kept for rating is now cleared, and the existing
        // chatEndedReason stays in the posted state.
        clearChatData()

        postState(
            lastViewState.copy(
                chatViewStateUpdate = ChatViewStateUpdate.ENDED
            )
        )
    }

    private fun clearChatData() {
        appCoroutineScope.launch {
            removeChatDataUseCase.clearChatData()
        }
    }

    /**
     * For example, AGENT_END_CHAT with an assigned agent sets endedByPerson to that agent's
     * display name and uses the default reason. NO_AGENTS_AVAILABLE only posts GoToSendMessage and
     * returns, with no system message and no state change.
     */
    private fun handleEndReason(reason: EndReason) {
        // End reasons are ignored while the view is in its initial state or after the chat has ended
        if (lastViewState != initialState && !lastViewState.hasChatEnded) {
            val defaultEndReason = { buildDefaultEndReason() }
            var endedByPerson: String? = null

            val reasonType = when (reason) {
                EndReason.STALE_UNASSIGNED -> ChatEndedReason.Dismissed
                EndReason.USER_END_CHAT_UNASSIGNED -> ChatEndedReason.ConversationClosed
                EndReason.USER_END_CHAT -> {
                    endedByPerson = stringResolver.getYou()
                    defaultEndReason()
                }
                EndReason.AGENT_END_CHAT -> {
                    // With no assigned agent this stays null, and the null is passed to the ended
                    // message.
                    endedByPerson = lastViewState.assignedAgent?.displayName
                    defaultEndReason()
                }
                EndReason.NO_AGENTS_AVAILABLE -> {
                    postEvent(GoToSendMessage)
                    return
                }
                else -> defaultEndReason()
            }

            appCoroutineScope.launch {
                // A system line recording the end is stored for every reason that reaches this
                // point.
                saveLineItemUseCase.postSystemMessage(stringResolver.getChatEndedMessage(endedByPerson))
            }

            // Rating is offered only when ratings are enabled, the reason is ChatEndedReason.Default
            // and an agent was assigned. Dismissed and ConversationClosed therefore never lead to
            // rating, and chat data is kept while the user rates.
            val newState = if (beaconDatastore.chatConfig.ratingsEnabled && reasonType is ChatEndedReason.Default && lastViewState.assignedAgent != null) {
                lastViewState.copy(
                    chatViewStateUpdate = ChatViewStateUpdate.RATE_CHAT,
                    isRatingChat = true,
                    chatEndedReason = reasonType
                )
            } else {
                // Data is cleared only on this path. On the rating path it is cleared later by
                // resetToEnded.
                clearChatData()
                lastViewState
                    .copy(
                        chatViewStateUpdate = ChatViewStateUpdate.ENDED,
                        chatEndedReason = reasonType
                    )
            }

            postState(newState)
        }
    }

    /**
     * Posts ENDED with the throwable as its reason and does not clear chat data.
     */
    private fun handleUnrecoverableError(throwable: Throwable) {
        Timber.e(throwable, "ChatReducer unrecoverable exception caught: $throwable")
        postState(
            lastViewState.copy(
                chatViewStateUpdate = ChatViewStateUpdate.ENDED,
                chatEndedReason = ChatEndedReason.UnrecoverableError(throwable)
            )
        )
    }

    /**
     * For example, a user with an email, transcripts enabled and previous messages disabled gets
     * Default(true, false). A user without an email gets both flags false, whatever the config
     * says.
     */
    private fun buildDefaultEndReason(): ChatEndedReason.Default {
        val userHasEmail = beaconDatastore.userHasEmail()

        // Transcript is only enabled if there is an email associated with the
        // account, and transcript is enabled
        val showEmailTranscript = userHasEmail &&
            beaconDatastore.chatConfig.emailTranscriptEnabled

        // View conversation is only enabled if there is an email associated with
        // the account, and previous messages has been enabled
        val showViewConversation = userHasEmail &&
            beaconDatastore.enablePreviousMessages

        return ChatEndedReason.Default(
            showEmailTranscriptMessage = showEmailTranscript,
            showViewConversationButton = showViewConversation
        )
    }

    // endregion
}
