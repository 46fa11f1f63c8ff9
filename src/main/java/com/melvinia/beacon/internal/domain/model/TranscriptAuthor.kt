/*
 * Transcript author id and type; isSelf checks for the exact, case-sensitive type self.
 */
package com.melvinia.beacon.internal.domain.model

import com.squareup.moshi.Json

data class TranscriptAuthor(
    @Json(name = "id") val id: Int,
    @Json(name = "type") val type: String
) {
    fun isSelf(): Boolean {
        return "self" == type
    }
}
