/*
 * Moshi-mapped wrapper holding a single token string under key token.
 */
package com.melvinia.beacon.internal.domain.model

import com.squareup.moshi.Json

data class TokenApi(
    @Json(name = "token") val token: String
)
