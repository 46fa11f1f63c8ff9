/*
 * Outer envelope of a realtime event; its data field holds the action payload.
 */
package com.melvinia.beacon.internal.data.realtime

import androidx.annotation.Keep

@Keep
internal data class RealTimeEventApiWrapper(
    val data: RealTimeEventDataApi
)
