/*
 * Moshi-mapped transcript pairing its list of events with the participating agents.
 */
package com.melvinia.beacon.internal.domain.model

import com.squareup.moshi.Json

internal data class Transcript(
    @Json(name = "events") val events: List<TranscriptEvent>,
    @Json(name = "agents") val agents: List<BeaconAgent>
)
