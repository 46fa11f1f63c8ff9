/*
 * Body sent with a reply: the text plus the ids of attached files.
 */
package com.melvinia.beacon.internal.domain.model

import com.squareup.moshi.Json

internal data class ConversationReplyBody(@Json(name = "text") val text: String,
                                          @Json(name = "attachmentIds") val attachmentIds: List<String>)
