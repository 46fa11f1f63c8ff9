/*
 * Sets a User-Agent built from appId, a device and SDK description and an ASCII-only company name
 * on every request.
 */
package app.http

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.util.DeviceInformation
import com.melvinia.beacon.internal.core.util.SDKInformation
import java.text.Normalizer
import okhttp3.Interceptor
import okhttp3.Response

internal class UserAgentInterceptor constructor(
  private val beaconDatastore: BeaconDatastore,
  deviceInformation: DeviceInformation,
  sdkInformation: SDKInformation
) : Interceptor {
  /**
   * This is computed once in the constructor, so the version, brand, model and OS version stay
   * fixed for the life of the interceptor, e.g. Android/<version> (<brand>; <model>; Android
   * <os>).
   */
  private val userAgent: String =
    "Android/" + sdkInformation.versionName() + " (" +
      deviceInformation.brand() + "; " +
      deviceInformation.model() + "; Android " +
      deviceInformation.osVersion() + ")"

  /**
   * NFD splits an accented letter into its base letter plus a combining mark, so stripping
   * non-ASCII turns Café into Cafe. A null companyName gives an empty string.
   */
  private fun sanitizedCompanyName(): String {
    val companyName = beaconDatastore.companyName ?: return ""

    return Normalizer.normalize(companyName, Normalizer.Form.NFD)
      .replace("[^\\x00-\\x7F]".toRegex(), "")
  }

  override fun intercept(chain: Interceptor.Chain): Response {
    val company = sanitizedCompanyName()
    // appId and company are read again for each request. An empty company leaves a trailing space
    // in the header.
    val userAgentValue = "${beaconDatastore.appId} $userAgent $company"

    val request = chain
      .request()
      .newBuilder()
      .header("User-Agent", userAgentValue)
      .build()

    return chain.proceed(request)
  }
}
