/*
 * Reads every Set-Cookie header from an OkHttp response and keeps only two known docs cookies. The
 * session cookie is stored through setSessionId and the visit cookie through setValue.
 */
package app.docs.cookie

import app.cookies.KeyValueStorage
import okhttp3.Response

internal class SetCookieHandler(private val cookieDatastore: KeyValueStorage) {

    fun saveCookies(response: Response) {
        val cookies = response.headers("Set-Cookie")
        cookies.forEach { header ->
            val cookie = header.split(";")[0]

            // Continuing that example, the name is "beacon_docs_visit" and the value is "v2".
            val pair = cookie.split("=")
            val name = pair[0]
            val value = pair[1]

            // Cookies with other names are ignored.
            if (name == DOCS_SESSION_COOKIE) {
                cookieDatastore.setSessionId(value)
            }

            if (name == DOCS_VISIT_COOKIE) {
                cookieDatastore.setValue(value)
            }
        }
    }

    companion object {
        private const val DOCS_SESSION_COOKIE = "beacon_docs_session_id"
        private const val DOCS_VISIT_COOKIE = "beacon_docs_visit"
    }
}
