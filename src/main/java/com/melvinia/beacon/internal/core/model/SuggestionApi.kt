/*
 * Moshi model for one suggestion; the declared defaults are empty strings for name, url, preview
 * and text, and null for id.
 */
package com.melvinia.beacon.internal.core.model

import com.squareup.moshi.Json

internal data class SuggestionApi(
    @Json(name = "id") val id: String? = null,
    @Json(name = "name") val name: String? = "",
    @Json(name = "url") val url: String? = "",
    @Json(name = "preview") val preview: String? = "",
    @Json(name = "text") val text: String? = ""
)
