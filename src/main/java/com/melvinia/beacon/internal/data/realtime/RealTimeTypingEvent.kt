/*
 * Typing event payload naming the user; isNote defaults to false when not given.
 */
package com.melvinia.beacon.internal.data.realtime

import androidx.annotation.Keep

import com.melvinia.beacon.internal.data.remote.chat.UserApi

@Keep
internal data class RealTimeTypingEvent(
    val user: UserApi,
    val isNote: Boolean = false
)
