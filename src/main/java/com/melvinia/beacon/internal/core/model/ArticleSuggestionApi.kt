/*
 * Pairs a suggestion with the type string that classifies it.
 */
package com.melvinia.beacon.internal.core.model

import com.squareup.moshi.Json

internal data class ArticleSuggestionApi(
    @Json(name = "type") val type: String,
    @Json(name = "suggestion") val suggestion: SuggestionApi
) {
    companion object {
        private const val LINK = "link"
    }

    /**
     * Set once at construction; it is true only when type matches LINK exactly, including case.
     */
    val isALink: Boolean = type == LINK
}
