/*
 * Messaging settings read by Moshi; only expectedResponseTime has no default, so the other fields
 * fall back to basic auth, chat off, a default ChatConfigApi and invalidContactFormConfig.
 */
package com.melvinia.beacon.internal.core.model

import com.squareup.moshi.Json

internal data class MessagingConfigApi(
    @Json(name = "expectedResponseTime") val expectedResponseTime: String,
    @Json(name = "authType") val authType: BeaconAuthType = BeaconAuthType.basic,
    @Json(name = "chatEnabled") val chatEnabled: Boolean = false,
    @Json(name = "chat") val chat: ChatConfigApi = ChatConfigApi(),
    @Json(name = "contactForm") val contactForm: ContactFormConfigApi = invalidContactFormConfig
)
