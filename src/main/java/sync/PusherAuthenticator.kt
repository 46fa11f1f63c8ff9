/*
 * Produces the auth token for a realtime channel subscription. Inputs are checked first, then the
 * chat API's auth call runs and its response is turned into a JSON token. Every outcome, errors
 * included, is returned as a PusherAuthResult rather than thrown, so callers branch on Success or
 * Error.
 */
package sync

import api.ConverterProvider
import app.attributes.MoshiConverters
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.RealtimeChannelApi
import com.melvinia.beacon.internal.data.remote.chat.RealtimeChannelDataApi

internal class PusherAuthenticator(
    private val chatApiClient: ChatApiClient,
    private val parser: ConverterProvider
) {

    fun fetchAuthToken(channelName: String?, socketId: String?): PusherAuthResult {
        return when {
            channelName.isNullOrEmpty() -> PusherAuthResult.Error("Pusher Auth API not called: \"channelName\" is empty/null")

            socketId.isNullOrEmpty() -> PusherAuthResult.Error("Pusher Auth API not called: \"socketId\" is empty/null")

            else -> {
                // Failures from the API call and from extractToken, such as a non-200 status,
                // become an Error carrying the exception message.
                runCatching {
                    val authResponse = chatApiClient.pusherAuth(socketId, channelName)
                    PusherAuthResult.Success(extractToken(authResponse))
                }.getOrElse { error ->
                    PusherAuthResult.Error("Failed to retrieve Authentication token from Help Scout API: ${error.message}")
                }
            }
        }
    }

    private fun extractToken(map: Map<*, *>): String {
        // Only the first value of the response map is read; an empty map or a value of another
        // type throws and ends as an Error.
        val api = map.values.first() as RealtimeChannelApi

        if (api.status == 200) {
            // The token is the JSON that a Moshi adapter produces from the response's data part.
            return MoshiConverters.adapterFor(RealtimeChannelDataApi::class.java).toJson(api.data)
        } else {
            throw Throwable("Channel subscription failed with error code: ${api.status}")
        }
    }

    sealed class PusherAuthResult {
        data class Success(val token: String) : PusherAuthResult()

        data class Error(val message: String) : PusherAuthResult()
    }

    companion object
}
