/*
 * Tags each request with two headers: a fixed origin value and the SDK version name. The version
 * name is read from SDKInformation on every request, and header() replaces any values already
 * present under those names.
 */
package app.http

import com.melvinia.beacon.internal.core.util.SDKInformation
import okhttp3.Interceptor
import okhttp3.Response

class SdkHeaderInterceptor(private val sdkInformation: SDKInformation) : Interceptor {

  companion object {
    const val HEADER_MELVINIA_ORIGIN = "Melvinia-Origin"
    const val HEADER_MELVINIA_RELEASE = "Melvinia-Release"
  }

  override fun intercept(chain: Interceptor.Chain): Response {
    return chain.proceed(
        chain
            .request()
            .newBuilder()
            .header(HEADER_MELVINIA_ORIGIN, "Beacon-Android")
            .header(HEADER_MELVINIA_RELEASE, sdkInformation.versionName())
            .build()
    )
  }
}
