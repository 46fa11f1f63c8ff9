/*
 * Realtime event payload with action, chat id, timestamp and a nullable event id.
 */
package com.melvinia.beacon.internal.data.realtime

import androidx.annotation.Keep

@Keep
internal data class RealTimeEventDataApi(
    val action: String,
    val chatId: String,
    val eventId: String?,
    val timestamp: Long
)
