package com.melvinia.beacon.internal.domain.model

import com.squareup.moshi.Json

/**
 * The answer to identifying a customer: whether the backend created, updated or did not create
 * the record.
 */
internal data class CustomerStatusApi(
    @Json(name = "status") val status: CustomerStatus
)
