/*
 * Carries display settings read by Moshi: a color string, the powered-by flag and a FocusMode
 * value.
 */
package com.melvinia.beacon.internal.core.model

import com.melvinia.beacon.model.FocusMode
import com.squareup.moshi.Json

internal data class DisplayConfigApi(
    @Json(name = "color") val color: String,
    @Json(name = "showPoweredBy") val showPoweredBy: Boolean,
    @Json(name = "focusMode") val focusMode: FocusMode
)
