/*
 * Adds the stored cookie string as the request's Cookie header when the store has one, replacing
 * any Cookie header already set; otherwise the request goes on unchanged.
 */
package app.cookies

import okhttp3.Interceptor
import okhttp3.Response

class CookieInterceptor(private val cookieDatastore: KeyValueStorage) : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    if (cookieDatastore.hasValue()) {
      val requestWithCookies = request.newBuilder()
        .header("Cookie", cookieDatastore.getValue())
        .build()

      return chain.proceed(requestWithCookies)
    } else {
      return chain.proceed(request)
    }
  }
}
