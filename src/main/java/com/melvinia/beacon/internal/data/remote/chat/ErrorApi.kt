/*
 * Error payload returned by the API: a status, an optional message and a log reference.
 */
package com.melvinia.beacon.internal.data.remote.chat

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
internal data class ErrorApi(
    @Json(name = "status")
    val status: Int,

    @Json(name = "message")
    val message: String?,

    @Json(name = "logRef")
    val logRef: String? = ""
) {
    /**
     * False when status is 0 or the message is absent.
     */
    val isValid: Boolean = status != 0 && message != null
}
