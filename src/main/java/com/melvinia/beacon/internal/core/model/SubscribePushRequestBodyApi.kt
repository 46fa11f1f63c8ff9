/*
 * Moshi request body that writes the device identifier under the JSON key "deviceId".
 */
package com.melvinia.beacon.internal.core.model

import com.squareup.moshi.Json

internal data class SubscribePushRequestBodyApi(
    @Json(name = "deviceId") val deviceId: String
)
