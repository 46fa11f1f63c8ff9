/*
 * Event counts from the count endpoint, keyed by string names.
 */
package com.melvinia.beacon.internal.data.remote.chat

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
internal data class ChatCountApi(
    @Json(name = "results") val results: Map<String, Long>
)
