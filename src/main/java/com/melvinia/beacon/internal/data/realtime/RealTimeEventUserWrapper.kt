/*
 * Holds the user object nested inside a realtime event's data field.
 */
package com.melvinia.beacon.internal.data.realtime

import androidx.annotation.Keep

import com.melvinia.beacon.internal.data.remote.chat.UserApi

@Keep
internal data class RealTimeEventUserWrapper(
    val user: UserApi
)
