package com.melvinia.beacon.internal.presentation.extensions

import retrofit2.HttpException

/**
 * Only the HTTP status code is compared; the response body is not read.
 */
internal val HttpException.is404
    get() = code() == 404

internal val HttpException.is409
    get() = code() == 409
