package urls

import com.melvinia.beacon.BeaconDatastore
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Rewrites and resolves Beacon Guide article URLs.
 **/
internal class DocsUrlRewriter(private val beaconDataStore: BeaconDatastore) {

    private fun HttpUrl.isCookieComplianceUrl(): Boolean = host == COOKIE_COMPLIANCE_DOMAIN
    private fun HttpUrl.isCookieComplianceRoot() = toString() == COOKIE_COMPLIANCE_ROOT_URL
    private fun baseDocsUrl(): String = beaconDataStore.baseDocsUrl.orEmpty()

    /**
     * Moves cookie compliance links onto the docs host. Returns null for unparsable URLs,
     * for the bare cookie compliance root, and when no docs URL is configured.
     */
    fun rewriteUrl(url: String): String? {
        val httpUrl = url.toHttpUrlOrNull() ?: return null
        return when {
            // The root check runs first, so a bare compliance root gives null even when a docs URL
            // is configured.
            httpUrl.isCookieComplianceRoot() -> null
            httpUrl.isCookieComplianceUrl() && baseDocsUrl().isNotBlank() -> {
                httpUrl.newBuilder().host(baseDocsUrl()).build().toString()
            }
            httpUrl.isCookieComplianceUrl() -> null
            else -> url
        }
    }

    /**
     * Looks up the linked article for a URL, using its rewritten form when there is one.
     */
    fun resolveLinkedArticle(
        url: String,
        linkedArticleUrls: Map<String, String>
    ): String? {
        // Falls back to the raw URL when rewriting gives null, so unparsable and root URLs are
        // still looked up as written.
        return linkedArticleUrls[rewriteUrl(url) ?: url]
    }

    companion object {
        private const val COOKIE_COMPLIANCE_DOMAIN = "cookie-compliance-url.com"
        private const val COOKIE_COMPLIANCE_ROOT_URL = "https://cookie-compliance-url.com/"
    }
}
