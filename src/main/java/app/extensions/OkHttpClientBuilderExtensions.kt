/*
 * Extension helpers that configure an OkHttp builder from flags and return it, so the calls can be
 * chained.
 */
package app.extensions

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

fun OkHttpClient.Builder.applyTimeouts(isDebug: Boolean): OkHttpClient.Builder {
    // In debug mode, connect, read and write all get 240 seconds instead of 30.
    val normalTimeout = 30L
    val debugTimeout = 240L
    return connectTimeout(
        timeout = if (isDebug) debugTimeout else normalTimeout,
        unit = TimeUnit.SECONDS
    ).readTimeout(
        timeout = if (isDebug) debugTimeout else normalTimeout,
        unit = TimeUnit.SECONDS
    ).writeTimeout(
        timeout = if (isDebug) debugTimeout else normalTimeout,
        unit = TimeUnit.SECONDS
    )
}

fun OkHttpClient.Builder.applyLogging(isLoggingEnabled: Boolean): OkHttpClient.Builder {
    // With logging disabled, the builder is returned as it was. When enabled, the BODY level logs
    // headers and full bodies.
    if (!isLoggingEnabled) {
        return this
    }
    return addInterceptor(
        HttpLoggingInterceptor()
            .apply { level = HttpLoggingInterceptor.Level.BODY }
    )
}
