/*
 * Turns a link URL into a ResolvedUrl, where a match in linkedArticleUrls gives LoadArticle, a
 * rewritable URL gives LoadExternalLink, and anything else gives Unresolved.
 */
package app.article.links

import urls.DocsUrlRewriter

internal class UrlResolver(private val embeddedUrlParser: DocsUrlRewriter) {
    sealed class ResolvedUrl {
        object Unresolved : ResolvedUrl()

        data class LoadArticle(val articleId: String) : ResolvedUrl()

        data class LoadExternalLink(val url: String) : ResolvedUrl()
    }

    /**
     * The result is Unresolved only when rewriteUrl returns null, and a non-null result carries
     * the rewritten string rather than the input URL.
     */
    private fun parseExternalUrl(url: String): ResolvedUrl =
        embeddedUrlParser.rewriteUrl(url)?.let { ResolvedUrl.LoadExternalLink(it) } ?: ResolvedUrl.Unresolved

    // A linked article takes precedence; otherwise the URL is treated as an external link.
    fun parseUrl(url: String, linkedArticleUrls: Map<String, String>): ResolvedUrl =
        embeddedUrlParser.resolveLinkedArticle(url, linkedArticleUrls)?.let { ResolvedUrl.LoadArticle(it) } ?: parseExternalUrl(url)
}
