/*
 * Registers the stored push token with the API and subscribes conversations to push notifications.
 * The datastore's token and registered flag are the state both steps share.
 * subscribeToConversation registers the token first when the datastore says it is needed. It then
 * subscribes only once the flag is set, and registerPushToken sets that flag only on success.
 */
package app.push

import beacon.api.ApiClient
import com.melvinia.beacon.BeaconDatastore
import notification.PushSubscriptionDelegate
import retrofit2.HttpException
import timber.log.Timber

internal class PushTokenRegistrar(
    private val apiClient: ApiClient,
    private val datastore: BeaconDatastore
) : PushSubscriptionDelegate {

    private fun canSubscribe(conversationId: String): Boolean {
        // A failed or skipped registration leaves the flag false, so no subscribe call is made.
        return datastore.pushTokenRegistered && !conversationId.isBlank()
    }

    override fun needsPushTokenRegistration(): Boolean {
        return datastore.userHasEmail() && datastore.pushToken.isNotEmpty() && !datastore.pushTokenRegistered
    }

    override suspend fun registerPushToken() {
        val pushToken = datastore.pushToken
        try {
            val success = apiClient.registerPushToken(pushToken)
            if (success) {
                datastore.pushTokenRegistered = true
            } else {
                Timber.w("Push Token registration failed. Is your App ID registered with Help Scout?")
            }
        } catch (e: Throwable) {
            if (e is HttpException) {
                when (e.code()) {
                    401 -> Timber.w("Push Token registration failed with Auth Error. Is the user Logged in to the Beacon")
                    404 -> Timber.w("Push Token registration failed with Missing Error. Has a convo been created for this user? if not the user's record may not be saved.")
                    else -> Timber.e(e, "Http Error when registering the Push Token")
                }
            } else {
                Timber.e(e, "Error when registering the Push Token")
            }
            // subscribeToConversation catches only Exception, so it logs a rethrown exception
            // again and skips subscribing, while non-Exception throwables escape to its caller.
            throw e
        }
    }

    override suspend fun subscribeToConversation(conversationId: String) {
        try {
            if (needsPushTokenRegistration()) {
                registerPushToken()
            }

            if (!canSubscribe(conversationId)) return

            val success = apiClient.subscribeToConversation(conversationId)
            if (!success) {
                Timber.w("Warning, could not be subscribed for push notifications")
            }
        } catch (e: Exception) {
            Timber.e(e, "Error subscribing: ${e.message}. There will be no push notifications for this convo $conversationId")
        }
    }
}
