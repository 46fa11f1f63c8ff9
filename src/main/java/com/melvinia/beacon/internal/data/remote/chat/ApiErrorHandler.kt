/*
 * Turns a failed or bodiless Retrofit response into an ErrorApi, which getOrThrow wraps in a
 * ChatApiThrowable.
 */
package com.melvinia.beacon.internal.data.remote.chat

import app.attributes.MoshiConverters
import retrofit2.Response
import timber.log.Timber

internal object ApiErrorHandler {

    private val unknownErrorApi = ErrorApi(0, "Unknown error")
    private val invalidErrorApi = ErrorApi(0, null)
    private val parser = MoshiConverters.adapterFor(ErrorApi::class.java)

    /**
     * A null response yields the fixed unknown error, and a parsed body is returned only when
     * isValid holds. Otherwise, and also when parsing throws, the result falls back to the HTTP
     * status code and message.
     */
    fun parseError(response: Response<*>?): ErrorApi {
        if (response == null) {
            return unknownErrorApi
        }

        try {
            // Reading errorBody consumes it, so it is read once here; a missing body is parsed as
            // an empty JSON object.
            val body = response.errorBody()?.string() ?: "{}"
            val apiError = parser.deserialize(body) as ErrorApi? ?: invalidErrorApi

            if (apiError.isValid) {
                return apiError
            }
        } catch (exception: Exception) {
            Timber.d(exception, "Error parsing the Api Error")
        }

        return ErrorApi(response.code(), response.message())
    }
}

@Suppress("UNCHECKED_CAST")
@Throws(ChatApiThrowable::class)
internal fun <T> Response<T>.getOrThrow(): T =
    if (isSuccessful) {
        // A 204 response has no body, so Unit stands in for T; any other successful response whose
        // body is null still goes through parseError and throws.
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
