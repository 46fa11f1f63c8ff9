/*
 * Holds the beacon configuration parsed by Moshi, with defaults for missing display, messaging and
 * label sections, and layers local overrides over it. withOverrides returns a copy in which each
 * non-null override replaces the remote value and a null one keeps it. The display, messaging and
 * contact-form sections are rebuilt the same way.
 */
package com.melvinia.beacon.internal.core.model

import com.melvinia.beacon.model.BeaconConfigOverrides
import com.melvinia.beacon.model.FocusMode
import com.squareup.moshi.Json

internal data class BeaconConfigApi(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "display") val display: DisplayConfigApi = defaultDisplay,
    @Json(name = "docsEnabled") val docsEnabled: Boolean = false,
    @Json(name = "messagingEnabled") val messagingEnabled: Boolean = false,
    @Json(name = "messaging") val messaging: MessagingConfigApi = invalidMessagingConfig,
    @Json(name = "labels") val labels: LabelsConfigApi = invalidLabels,
    @Json(name = "companyName") val companyName: String? = "",
    @Json(name = "docs") val docsConfig: DocsConfigApi
) {
    /**
     * Only the id "-1" marks the configuration invalid; the flag is computed once at construction.
     */
    val isValid: Boolean = "-1" != id

    fun withOverrides(configOverrides: BeaconConfigOverrides): BeaconConfigApi {
        return applyLocalOverrides(configOverrides, this)
    }

    private fun applyLocalOverrides(
        configOverrides: BeaconConfigOverrides,
        configFromApi: BeaconConfigApi
    ): BeaconConfigApi {
        val messagingEnabled = configOverrides.messagingEnabled
            ?: configFromApi.messagingEnabled

        val docsEnabled = configOverrides.docsEnabled
            ?: configFromApi.docsEnabled

        // Focus mode falls back from the override to the remote value and then to
        // FocusMode.NEUTRAL, so it is never null; showPoweredBy is never overridden.
        val updatedDisplay = with(configFromApi.display) {
            DisplayConfigApi(
                color = configOverrides.color ?: color,
                showPoweredBy = showPoweredBy,
                focusMode = configOverrides.focusMode ?: focusMode ?: FocusMode.NEUTRAL
            )
        }

        // expectedResponseTime and authType always come from the remote config, and a null chat
        // section becomes a default ChatConfigApi.
        val updateMessaging = with(configFromApi.messaging) {
            MessagingConfigApi(
                expectedResponseTime = expectedResponseTime,
                authType = authType,
                chatEnabled = configOverrides.chatEnabled ?: chatEnabled,
                chat = chat ?: ChatConfigApi(),
                contactForm = applyLocalContactFormOverrides(
                    configOverrides.contactForm,
                    configFromApi.messaging.contactForm
                )
            )
        }

        return configFromApi.copy(
            display = updatedDisplay,
            docsEnabled = docsEnabled,
            messagingEnabled = messagingEnabled,
            messaging = updateMessaging
        )
    }

    /**
     * Merges field by field: a null override object or a null field keeps the remote value, so an
     * override showName of false over a remote true gives false; unlisted fields are copied
     * unchanged.
     */
    private fun applyLocalContactFormOverrides(
        contactFormConfigOverrides: ContactFormConfigApi?,
        contactFormConfigFromApi: ContactFormConfigApi
    ) = contactFormConfigFromApi.copy(
        showName = contactFormConfigOverrides?.showName ?: contactFormConfigFromApi.showName,
        showSubject = contactFormConfigOverrides?.showSubject ?: contactFormConfigFromApi.showSubject,
        allowAttachments = contactFormConfigOverrides?.allowAttachments ?: contactFormConfigFromApi.allowAttachments,
        customFieldsEnabled = contactFormConfigOverrides?.customFieldsEnabled ?: contactFormConfigFromApi.customFieldsEnabled
    )
}
