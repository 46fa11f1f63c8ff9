/*
 * Starts a chat: it stops early to ask for an email or when no agents are available, otherwise
 * identifies the customer, registers push if needed, stores a token, creates the chat from recent
 * timeline events, saves it and uploads events for its customer id. ChatStateHolder is told
 * missingEmail, finished, or created then awaitingAgent.
 */
package app.chat

import app.chat.session.ChatStateHolder
import app.config.IdentifyCustomerUseCase
import app.timeline.TimelineCache
import chat.ChatDatastore
import chat.ChatRepository
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.domain.model.TimelineEvent
import notification.PushSubscriptionDelegate

internal class StartChatUseCase(
  private val datastore: BeaconDatastore,
  private val chatDatastore: ChatDatastore,
  private val chatState: ChatStateHolder,
  private val chatRepository: ChatRepository,
  private val uploadEventsPostChatCreationUseCase: UploadEventsPostChatCreationUseCase,
  private val tracker: TimelineCache,
  private val pushSubscriptionDelegate: PushSubscriptionDelegate,
  private val identifyCustomerUseCase: IdentifyCustomerUseCase,
  private val getChatTokenUseCase: GetChatTokenUseCase,
  private val sendChatToServerUseCase: ChatStarter,
  private val chatAgentAvailabilityUseCase: ChatAgentAvailabilityUseCase,
) {

  suspend fun startChat(hasEnteredEmail: Boolean) {
    if (needsEmailPrompt(hasEnteredEmail)) {
      chatState.missingEmail()
      return
    }

    runStartChatFlow()
  }

  private fun needsEmailPrompt(hasEnteredEmail: Boolean): Boolean {
    // Only visitors whose config requires an email and who have not entered one are stopped, e.g.
    // a visitor with requireEmail true and hasEnteredEmail false.
    return datastore.isVisitor && datastore.chatConfig.requireEmail && hasEnteredEmail.not()
  }

  private fun resolveInstallId(): String? {
    // The install id goes to the server only once a push token is registered; otherwise null is
    // passed.
    return if (datastore.pushTokenRegistered) {
      datastore.installId
    } else {
      null
    }
  }

  private suspend fun subscribeToPush() {
    if (pushSubscriptionDelegate.needsPushTokenRegistration()) {
      pushSubscriptionDelegate.registerPushToken()
    }
  }

  private suspend fun runStartChatFlow() {
    if (!chatAgentAvailabilityUseCase.hasAvailableAgents()) {
      chatState.finished(ChatStateHolder.EndReason.NO_AGENTS_AVAILABLE)
      return
    }

    identifyCustomerUseCase.identify()
    subscribeToPush()

    tracker.add(TimelineEvent.ChatStarted())

    val installationId = resolveInstallId()

    val token = getChatTokenUseCase.getChatToken()
    chatDatastore.chatToken = token

    val chatEnvelope = sendChatToServerUseCase.startChat(tracker.recent(), installationId)
    val conversation = chatRepository.storeChatEnvelope(chatEnvelope)
    datastore.hasPreviousConversations = datastore.userHasEmail()
    // Timeline and session attributes are cleared only after the chat envelope is stored, so they
    // remain if chat creation throws.
    tracker.clear()
    datastore.clearSessionAttributes()
    chatState.created()

    uploadEventsPostChatCreationUseCase.uploadEventsForUserId(conversation.customerId)

    chatState.awaitingAgent()
  }
}
