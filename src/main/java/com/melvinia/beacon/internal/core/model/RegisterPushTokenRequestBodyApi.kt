/*
 * Body of the push token registration request; platform defaults to "android" when not given.
 */
package com.melvinia.beacon.internal.core.model

import com.squareup.moshi.Json

internal data class RegisterPushTokenRequestBodyApi(
    @Json(name = "token") val token: String,
    @Json(name = "platform") val platform: String = "android"
)
