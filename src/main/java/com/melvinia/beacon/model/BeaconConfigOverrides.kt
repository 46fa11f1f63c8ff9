/*
 * Holds optional overrides for the beacon's settings, where a null field overrides nothing;
 * enablePreviousMessages is the only field that is not nullable, and it defaults to true.
 */
package com.melvinia.beacon.model

import com.melvinia.beacon.internal.core.model.ContactFormConfigApi
import kotlin.jvm.JvmOverloads

data class BeaconConfigOverrides @JvmOverloads constructor(
    val docsEnabled: Boolean? = null,
    val messagingEnabled: Boolean? = null,
    val chatEnabled: Boolean? = null,
    val contactForm: ContactFormConfigApi? = null,
    val color: String? = null,
    val focusMode: FocusMode? = null,
    val enablePreviousMessages: Boolean = true
)

/** No override set: every value comes from the API's config. */
internal fun emptyBeaconConfigOverrides() = BeaconConfigOverrides()
