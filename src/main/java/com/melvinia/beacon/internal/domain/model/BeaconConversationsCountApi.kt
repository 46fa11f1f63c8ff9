/*
 * Moshi model for a JSON response holding a single integer count field.
 */
package com.melvinia.beacon.internal.domain.model

import com.squareup.moshi.Json

internal data class BeaconConversationsCountApi(
    @Json(name = "count")
    val count: Int
)
