/*
 * Supplies Pusher with channel auth tokens by calling a blocking PusherAuthenticator from
 * authorize and returning the token on success. On an error result the channel name is recorded
 * and an AuthorizationFailureException carrying the error message is thrown to the Pusher client.
 * hasAuthErrorOccurred reports whether any failure was recorded since the last
 * resetAuthErrorFlags.
 */
package com.melvinia.beacon.internal.data.realtime.pusher

import com.pusher.client.AuthorizationFailureException
import com.pusher.client.Authorizer
import sync.PusherAuthenticator
import sync.PusherAuthenticator.PusherAuthResult
import timber.log.Timber

/**
 * Pusher [Authorizer] that fetches auth tokens and records the channels
 * whose authorization failed.
 */
internal class PusherAuthorizer(private val realtimeAuthBlockingUseCase: PusherAuthenticator) : Authorizer {
    /**
     * The list may hold the same channel more than once; only whether it is empty is read.
     */
    private val authErrors = mutableListOf<String>()

    private fun addAuthErrorFlagIfNeeded(
        channelName: String?
    ) {
        // Failures for a null or empty channel name are not recorded, so they leave
        // hasAuthErrorOccurred unchanged.
        if (channelName.isNullOrEmpty()) return
        Timber.i("failed to get authToken for $channelName")
        authErrors.add(channelName)
    }

    fun hasAuthErrorOccurred(): Boolean {
        return authErrors.isNotEmpty()
    }

    @Throws(AuthorizationFailureException::class)
    override fun authorize(channelName: String?, socketId: String?): String {
        val result = realtimeAuthBlockingUseCase.fetchAuthToken(channelName, socketId)
        return when (result) {
            is PusherAuthResult.Success -> result.token
            is PusherAuthResult.Error -> {
                addAuthErrorFlagIfNeeded(channelName)
                throw AuthorizationFailureException(result.message)
            }
        }
    }

    fun resetAuthErrorFlags() {
        authErrors.clear()
    }
}
