/*
 * Moshi JSON body for starting a chat. subject and timeline are required, customFields defaults to
 * an empty list, and subscribe and sessionAttributes default to null. @Keep stops shrinking from
 * stripping or renaming the class.
 */
package com.melvinia.beacon.internal.data.remote.chat

import androidx.annotation.Keep
import com.melvinia.beacon.internal.domain.model.ApiTimelineEvent
import com.melvinia.beacon.internal.domain.model.CustomField
import com.squareup.moshi.Json

@Keep
internal data class StartChatRequestBodyApi(
    @Json(name = "subject") val subject: String,
    @Json(name = "timeline") val timeline: List<ApiTimelineEvent>,
    @Json(name = "customFields") val customFields: List<CustomField> = listOf(),
    @Json(name = "subscribe") val subscribe: String? = null,
    @Json(name = "sessionAttributes") val sessionAttributes: Map<String, String>? = null
)
