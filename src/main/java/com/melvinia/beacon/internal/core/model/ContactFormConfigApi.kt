/*
 * Holds the contact form switches for name, subject, attachments and custom fields, each read by
 * Moshi from a matching JSON key.
 */
package com.melvinia.beacon.internal.core.model

import com.squareup.moshi.Json

data class ContactFormConfigApi(
    @Json(name = "showName") val showName: Boolean,
    @Json(name = "showSubject") val showSubject: Boolean,
    @Json(name = "allowAttachments") val allowAttachments: Boolean,
    @Json(name = "customFieldsEnabled") val customFieldsEnabled: Boolean
)
