/*
 * Persists the two docs cookie values in a private SharedPreferences file and rebuilds them into
 * one cookie string. The setters use apply, so the in-memory value updates at once while the disk
 * write happens asynchronously. hasValue is true when either value is non-empty. getValue always
 * emits both name=value pairs, joined by ';' with no space.
 */
package app.docs.cookie

import android.content.Context
import android.content.SharedPreferences
import app.cookies.KeyValueStorage
import com.melvinia.beacon.internal.data.extensions.getStringOrEmpty

internal class SharedPrefsCookieStore(context: Context) : KeyValueStorage {

    /**
     * This file name is separate from any other preferences, and MODE_PRIVATE limits it to this
     * app.
     */
    private val prefs = context
        .getSharedPreferences("com.melvinia.beacon.cookie_prefs", Context.MODE_PRIVATE)

    fun getDocsSessionId(): String = prefs.getStringOrEmpty(DOCS_SESSION)

    override fun setSessionId(value: String) {
        prefs.edit().putString(DOCS_SESSION, value).apply()
    }

    fun getDocsVisit(): String = prefs.getStringOrEmpty(DOCS_VISIT)

    override fun setValue(value: String) {
        prefs.edit().putString(DOCS_VISIT, value).apply()
    }

    /**
     * One stored value is enough, so a session id alone makes this true.
     */
    override fun hasValue(): Boolean = getDocsVisit().isNotEmpty() || getDocsSessionId().isNotEmpty()

    /**
     * For session "s1" and visit "v2", this yields
     * "beacon_docs_session_id=s1;beacon_docs_visit=v2".
     */
    override fun getValue(): String {
        return "$DOCS_SESSION_COOKIE=${getDocsSessionId()};$DOCS_VISIT_COOKIE=${getDocsVisit()}"
    }

    /**
     * The cookie names match those parsed by SetCookieHandler. The preference keys differ from the
     * cookie names.
     */
    companion object {
        private const val DOCS_SESSION_COOKIE = "beacon_docs_session_id"
        private const val DOCS_VISIT_COOKIE = "beacon_docs_visit"
        private const val DOCS_SESSION = "com.melvinia.beacon.DOCS_SESSION_ID"
        private const val DOCS_VISIT = "com.melvinia.beacon.DOCS_VISIT"
    }
}
