/*
 * Marks whether a customer record exists, read from uppercase JSON names.
 */
package com.melvinia.beacon.internal.domain.model

import com.squareup.moshi.Json

internal enum class CustomerStatus {
    @Json(name = "CREATED")
    CREATED,

    @Json(name = "UPDATED")
    UPDATED,

    @Json(name = "NOT_CREATED")
    NOT_CREATED;

    /**
     * Both CREATED and UPDATED count as existing, and only NOT_CREATED does not.
     */
    fun customerExists(): Boolean {
        return this != NOT_CREATED
    }
}
