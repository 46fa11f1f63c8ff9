/*
 * Moshi model for a JSON object whose agents key holds a list of BeaconAgent values.
 */
package com.melvinia.beacon.internal.data.remote.chat

import androidx.annotation.Keep
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.squareup.moshi.Json

@Keep
internal data class AgentsApi(
    @Json(name = "agents") val agents: List<BeaconAgent>
)
