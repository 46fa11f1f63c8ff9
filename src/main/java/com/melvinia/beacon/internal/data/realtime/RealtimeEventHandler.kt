/*
 * Routes raw realtime events into chat-side actions. handle parses each event name and payload,
 * then picks a private handler by the parsed type. Message, end-chat and agent-left events are
 * dropped unless chatDatastore reports their chat as loaded, and typing events flagged as notes
 * are dropped too. Each accepted event runs its work in a coroutine on backgroundScope, so handle
 * returns before that work finishes. That scope combines ioContext, one shared Job and a handler
 * that logs any exception it receives through Timber.
 */
package com.melvinia.beacon.internal.data.realtime

import chat.ChatDatastore
import chat.ChatRepository
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.chat.session.ChatEventSender
import app.chat.session.ChatStateHolder
import sync.MessageAddedHandler
import sync.AgentTypingUseCase
import sync.MessageUpdatedHandler
import timber.log.Timber
import app.chat.ChatUserUpdater
import kotlin.coroutines.CoroutineContext

/**
 * Short aliases for the parsed event subtypes that the when in handle matches on.
 */
private typealias AddMessage = RealtimeEventData.AddMessage
private typealias UpdateMessage = RealtimeEventData.UpdateMessage
private typealias InactivityCustomer = RealtimeEventData.InactivityCustomer
private typealias AgentJoined = RealtimeEventData.AgentJoined
private typealias EndChat = RealtimeEventData.EndChat
private typealias AgentLeft = RealtimeEventData.AgentLeft
private typealias AgentTyping = RealtimeEventData.AgentTyping
private typealias AgentTypingStopped = RealtimeEventData.AgentTypingStopped

internal class RealtimeEventHandler(
    private val chatRepository: ChatRepository,
    private val parser: RealtimeEventParser,
    private val chatState: ChatStateHolder,
    private val helpBot: ChatEventSender,
    private val agentTypingUseCase: AgentTypingUseCase,
    private val messageAddedUseCase: MessageAddedHandler,
    private val messageUpdatedUseCase: MessageUpdatedHandler,
    private val chatDatastore: ChatDatastore,
    private val chatUserUpdater: ChatUserUpdater,
    ioContext: CoroutineContext = Dispatchers.IO
) {

    /**
     * Parent of every coroutine launched here, and no method in this class cancels it.
     */
    private val job = Job()

    private val logExceptionHandler = CoroutineExceptionHandler { _, exception ->
        Timber.e(exception, " RealtimeEventHandler CoroutineExceptionHandler Caught ${exception.message}")
    }

    private val backgroundScope: CoroutineScope = CoroutineScope(ioContext + job + logExceptionHandler)

    private fun handleAgentLeftChat(chatId: String) {
        // The loaded check runs on the caller's thread before any coroutine starts, so events for
        // other chats cost no background work.
        if (!chatDatastore.isChatLoaded(chatId)) {
            return
        }
        backgroundScope.launch {
            val agent = chatRepository.getAgentUser()
            Timber.i("Agent left $agent")

            // let is called without ?., so the disconnected message is sent even when getAgentUser
            // returns null, with an empty name.
            agent.let {
                val name = it?.displayName ?: ""
                helpBot.sendAgentDisconnectedMessage(name)
            }

            // Runs after the disconnected message is sent, within the same coroutine.
            chatState.awaitingAgent()
        }
    }

    private fun handleChatEnded(realtimeEventData: EndChat) {
        if (!chatDatastore.isChatLoaded(realtimeEventData.chatId)) {
            return
        }
        // The started check is read inside the coroutine, so it reflects chatState when the
        // coroutine runs rather than when the event arrived.
        backgroundScope.launch {
            // A chat that never started ends as stale and unassigned
            val reason = if (chatState.isStarted()) {
                realtimeEventData.reason
            } else {
                ChatStateHolder.EndReason.STALE_UNASSIGNED
            }

            chatState.finished(reason)
        }
    }

    /**
     * Unlike the chat-scoped events, this has no loaded-chat check.
     */
    private fun handleAgentAdded(agent: UserApi) {
        // The agent from the payload goes to updateChatUser as is, with no chat id attached.
        backgroundScope.launch {
            Timber.d("Agent added $agent")
            chatUserUpdater.updateChatUser(agent)
        }
    }

    private fun handleMessageAdded(eventId: String, chatId: String) {
        if (!chatDatastore.isChatLoaded(chatId)) {
            return
        }

        // Only eventId is forwarded; chatId serves just to gate on the loaded chat.
        backgroundScope.launch {
            messageAddedUseCase.onMessageAdded(eventId)
        }
    }

    private fun handleMessageUpdated(eventId: String, chatId: String) {
        if (!chatDatastore.isChatLoaded(chatId)) {
            return
        }

        backgroundScope.launch {
            messageUpdatedUseCase.onMessageUpdated(eventId)
        }
    }

    private fun handleInactivityCustomer() {
        // No chat check applies, so the inactivity prompt is sent for every such event that
        // arrives.
        backgroundScope.launch {
            helpBot.sendInactivityPrompt()
        }
    }

    private fun handleAgentTyping(isNote: Boolean) {
        // Typing on a note leaves the typing state unchanged.
        if (isNote) {
            return
        }

        backgroundScope.launch {
            agentTypingUseCase.setTyping(true)
        }
    }

    private fun handleAgentTypingStopped(isNote: Boolean) {
        if (isNote) {
            return
        }

        // Start and stop are separate launches on ioContext, so a quick typing then stopped pair
        // has no ordering guarantee between the two setTyping calls.
        backgroundScope.launch {
            agentTypingUseCase.setTyping(false)
        }
    }

    fun handle(eventName: String, data: String) {
        // Any result that matches none of the listed subtypes falls to the else branch below.
        val realtimeEventData = parser.parse(eventName, data)
        when (realtimeEventData) {
            is AddMessage -> {
                handleMessageAdded(realtimeEventData.eventId, realtimeEventData.chatId)
            }

            is UpdateMessage -> {
                handleMessageUpdated(realtimeEventData.eventId, realtimeEventData.chatId)
            }

            is InactivityCustomer -> {
                handleInactivityCustomer()
            }

            is AgentJoined -> {
                handleAgentAdded(realtimeEventData.agent)
            }

            is EndChat -> {
                handleChatEnded(realtimeEventData)
            }

            is AgentLeft -> {
                handleAgentLeftChat(realtimeEventData.chatId)
            }

            is AgentTyping -> {
                handleAgentTyping(realtimeEventData.isNote)
            }

            is AgentTypingStopped -> {
                handleAgentTypingStopped(realtimeEventData.isNote)
            }

            else -> {
                // Unhandled events are only logged at verbose level and start no work.
                Timber.v("Ignoring realtime Event $realtimeEventData")
            }
        }
    }
}
