/*
 * Chat record that the start, get, add-message and leave calls return; timestamps stay unparsed
 * strings, and agent, updatedAt and endedAt may be absent.
 */
package com.melvinia.beacon.internal.data.remote.chat

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
internal data class ChatEnvelopeApi(
    @Json(name = "id") val id: String,
    @Json(name = "createdAt") val createdAt: String,
    @Json(name = "updatedAt") val updatedAt: String?,
    @Json(name = "endedAt") val endedAt: String?,
    @Json(name = "agent") val agent: UserApi?,
    @Json(name = "customer") val customer: UserApi,
    @Json(name = "pusher") val pusher: List<String>
)
