/*
 * Adds checks that tell whether a Retrofit HttpException carried status 404 or 409.
 */
package com.melvinia.beacon.internal.presentation.extensions

import retrofit2.HttpException

internal fun HttpException.is404() = code() == 404

internal fun HttpException.is409() = code() == 409
