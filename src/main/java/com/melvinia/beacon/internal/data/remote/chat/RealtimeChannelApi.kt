/*
 * Moshi-mapped channel auth entry, the value type of pusherAuth's map: status plus data.
 */
package com.melvinia.beacon.internal.data.remote.chat

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
internal data class RealtimeChannelApi(
    @Json(name = "status") val status: Int,
    @Json(name = "data") val data: RealtimeChannelDataApi
)
