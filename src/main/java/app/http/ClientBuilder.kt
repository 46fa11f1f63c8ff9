/*
 * Assembles the OkHttpClient used for network calls. The setters record optional interceptors and
 * two flags, and build() turns them into a client. Each setter returns the builder so calls can be
 * chained, and a later call to the same setter overwrites the earlier value. build() reads the
 * stored state only when it runs, so every setter must be called first; calling it twice gives two
 * separate clients built from the same state.
 */
package app.http

import app.cookies.CookieInterceptor
import app.extensions.applyLogging
import app.extensions.applyTimeouts
import okhttp3.Cache
import okhttp3.OkHttpClient

internal class ClientBuilder {
  private val cacheSize = 10L * 1024 * 1024 // 10 MiB

  private var cache: Cache? = null
  private var cookieInterceptor: CookieInterceptor? = null
  private var userAgentInterceptor: UserAgentInterceptor? = null
  private var deviceIdInterceptor: DeviceIdInterceptor? = null
  private var sdkHeaderInterceptor: SdkHeaderInterceptor? = null

  private var loggingEnabled = false
  private var debugEnabled = false

  private fun buildClient(): OkHttpClient {
    // Timeouts depend on debugEnabled, so setDebugEnabled must be called before build() to take
    // effect.
    val builder = OkHttpClient.Builder().applyTimeouts(debugEnabled)
    cache?.let(builder::cache)

    // Generally the interceptors are run in the order they are added, however code that uses a NetworkInterceptor
    // will run after all the "regular" interceptors
    builder.addInterceptor(ApiAddressInterceptor())
    userAgentInterceptor?.let(builder::addInterceptor)
    deviceIdInterceptor?.let(builder::addInterceptor)
    cookieInterceptor?.let(builder::addInterceptor)
    sdkHeaderInterceptor?.let(builder::addInterceptor)

    // applyLogging gets the builder only after every interceptor is in place. loggingEnabled stays
    // false unless setLoggingEnabled(true) was called.
    return builder.applyLogging(loggingEnabled).build()
  }

  @SuppressWarnings("FunctionNaming")
  fun setCookieInterceptor(cookieInterceptor: CookieInterceptor): ClientBuilder {
    this.cookieInterceptor = cookieInterceptor
    return this
  }

  @SuppressWarnings("FunctionNaming")
  fun setUserAgentInterceptor(userAgentInterceptor: UserAgentInterceptor): ClientBuilder {
    this.userAgentInterceptor = userAgentInterceptor
    return this
  }

  @SuppressWarnings("FunctionNaming")
  fun setSdkHeaderInterceptor(sdkHeaderInterceptor: SdkHeaderInterceptor): ClientBuilder {
    this.sdkHeaderInterceptor = sdkHeaderInterceptor
    return this
  }

  @SuppressWarnings("FunctionNaming")
  fun setDeviceIdInterceptor(interceptor: DeviceIdInterceptor): ClientBuilder {
    this.deviceIdInterceptor = interceptor
    return this
  }

  @SuppressWarnings("FunctionNaming")
  fun setLoggingEnabled(loggingEnabled: Boolean): ClientBuilder {
    this.loggingEnabled = loggingEnabled
    return this
  }

  @SuppressWarnings("FunctionNaming")
  fun setDebugEnabled(debugEnabled: Boolean): ClientBuilder {
    this.debugEnabled = debugEnabled
    return this
  }

  fun build(): OkHttpClient {
    return buildClient()
  }
}
