/*
 * Each fallback config is built once at load and shared by every reader.
 */
package com.melvinia.beacon.internal.core.model

import com.melvinia.beacon.model.FocusMode

/**
 * Fallbacks for a config that is missing or not loaded yet: an id of "-1" marks the beacon invalid
 * (BeaconConfigApi.isValid), and every feature is off.
 */
internal val defaultDisplay = DisplayConfigApi(color = "", showPoweredBy = false, focusMode = FocusMode.NEUTRAL)

/**
 * Every contact form option is off: no name, no subject, no attachments and no custom fields.
 */
internal val invalidContactFormConfig = ContactFormConfigApi(
    showName = false,
    showSubject = false,
    allowAttachments = false,
    customFieldsEnabled = false
)

internal val invalidMessagingConfig = MessagingConfigApi(expectedResponseTime = "")

/**
 * Only this id decides validity; docsConfig takes the DocsConfigApi defaults.
 */
internal val invalidBeacon = BeaconConfigApi(id = "-1", name = "", docsConfig = DocsConfigApi())
