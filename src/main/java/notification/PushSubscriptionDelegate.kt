/*
 * Push setup contract: a synchronous check, then suspending calls to register the token and to
 * subscribe per conversation.
 */
package notification

/**
 * Registers the device's push token with the Beacon backend and subscribes it to conversations.
 */
internal interface PushSubscriptionDelegate {

  fun needsPushTokenRegistration(): Boolean

  suspend fun registerPushToken()

  suspend fun subscribeToConversation(conversationId: String)
}
