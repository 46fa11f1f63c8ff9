/*
 * Moshi model that wraps the agent list found under the JSON "items" key.
 */
package com.melvinia.beacon.internal.domain.model

import com.squareup.moshi.Json

data class AgentsApi(
  @Json(name = "items") val items: List<BeaconAgent>
)
