/*
 * Outer envelope for realtime events whose data field carries a user.
 */
package com.melvinia.beacon.internal.data.realtime

import androidx.annotation.Keep

@Keep
internal data class RealTimeEventWithUserApiWrapper(
    val data: RealTimeEventUserWrapper
)
