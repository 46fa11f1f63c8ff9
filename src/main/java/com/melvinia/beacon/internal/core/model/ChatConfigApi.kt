/*
 * Chat feature flags read from the remote payload with Moshi; each flag defaults to false, which
 * disables it, when not supplied.
 */
package com.melvinia.beacon.internal.core.model

import com.squareup.moshi.Json

data class ChatConfigApi(
    @Json(name = "customFieldsEnabled") val customFieldsEnabled: Boolean = false,
    @Json(name = "emailTranscriptEnabled") val emailTranscriptEnabled: Boolean = false,
    @Json(name = "ratingsEnabled") val ratingsEnabled: Boolean = false,
    @Json(name = "requireEmail") val requireEmail: Boolean = false
)
