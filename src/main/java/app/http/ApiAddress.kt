/*
 * Redirects the SDK's traffic: set stores the address, rewrite reads it, and ApiAddressInterceptor
 * applies rewrite to every request. Only scheme, host and port change, so path and query are kept.
 */
package app.http

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The one address setting the host app gives (Beacon.Builder().withApiAddress): requests to the
 * hosts the SDK names (the Beacon API, its config host and the chat API) go to its scheme, host
 * and port instead, and the realtime connection uses its host and port, with TLS only for https.
 * Unset, every request goes where the code sends it.
 */
object ApiAddress {
  private val sdkHosts = setOf("beaconapi.example", "api.example", "chatapi.melvinia.net")

  @Volatile
  var address: HttpUrl? = null
    private set

  /** A full URL such as "http://127.0.0.1:8080/"; null or blank unsets it. */
  @JvmStatic
  fun set(address: String?) {
    // toHttpUrl throws IllegalArgumentException for a non-blank string that is not an http or
    // https URL.
    this.address = address?.takeIf { it.isNotBlank() }?.toHttpUrl()
  }

  fun rewrite(url: HttpUrl): HttpUrl {
    val to = address ?: return url
    // Example: a matching https request on port 443 keeps its path and query but takes the
    // address's scheme, host and port, such as http and 8080.
    if (url.host !in sdkHosts) return url
    return url.newBuilder().scheme(to.scheme).host(to.host).port(to.port).build()
  }
}

class ApiAddressInterceptor : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    val url = ApiAddress.rewrite(request.url)
    // A request is passed on unchanged when nothing was rewritten; otherwise only its URL is
    // replaced.
    return chain.proceed(if (url == request.url) request else request.newBuilder().url(url).build())
  }
}
