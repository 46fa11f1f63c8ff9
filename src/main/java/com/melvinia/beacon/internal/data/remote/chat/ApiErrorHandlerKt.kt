@file:JvmName("ApiErrorHandlerKt")

package com.melvinia.beacon.internal.data.remote.chat

import retrofit2.Response

/**
 * A successful response with a null body (other than 204) also throws ChatApiThrowable.
 */
@Suppress("UNCHECKED_CAST")
@Throws(ChatApiThrowable::class)
internal fun <T> Response<T>.getOrThrow(): T =
    if (isSuccessful) {
        // A 204 has no body, so body() would be null. Unit is returned through an unchecked cast
        // instead.
        if (code() == 204) { // Return Unit if code is 204
            Unit as T
        } else {
            body()
        } ?: run {
            val errorApi = ApiErrorHandler.parseError(this)
            throw ChatApiThrowable(errorApi)
        }
    } else {
        val errorApi = ApiErrorHandler.parseError(this)
        throw ChatApiThrowable(errorApi)
    }
