/*
 * Maps a conversation body to JSON keys: name, subject, text, custom field values, attachment ids,
 * timeline activity and session attributes.
 */
package com.melvinia.beacon.internal.domain.model

import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.squareup.moshi.Json

/**
 * Every property is non-null with no default. Empty lists or maps must be given explicitly, and no
 * field can be left out of the JSON.
 */
internal data class ConversationBody(
    @Json(name = "name") val name: String,
    @Json(name = "subject") val subject: String,
    @Json(name = "text") val text: String,
    @Json(name = "fields") val fields: List<CustomFieldValue>,
    @Json(name = "attachmentIds") val attachmentIds: List<String>,
    @Json(name = "activity") val activity: List<ApiTimelineEvent>,
    @Json(name = "sessionAttributes") val sessionAttributes: Map<String, String>,
)
