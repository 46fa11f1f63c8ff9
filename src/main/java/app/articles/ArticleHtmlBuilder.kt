/*
 * Builds a standalone HTML page for one article. The article body sits in an article element, with
 * protocol-relative image sources given an https scheme, and an optional block of related-article
 * cards follows it. The page takes its styling from a bundled raw stylesheet, and buildArticleHtml
 * is the only entry point.
 */
package app.articles

import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.presentation.extensions.cleanUpPreview

internal class ArticleHtmlBuilder {

    /**
     * An empty list returns an empty string, so no related section is emitted. Otherwise each item
     * becomes a link card, and the cards are joined with no separator into one container under the
     * given title; a null preview leaves an empty description.
     */
    private fun buildRelatedArticles(
        related: List<ArticleApi.ArticleDocPreview>,
        relatedArticlesTitle: String
    ): String = if (related.isNotEmpty()) {
        val cards = related.joinToString(separator = "") { item ->
            """
            <a href="%s" class="c-RelatedArticles__card">
                <div class="c-RelatedArticles__card-title">%s</div>
                <div class="c-RelatedArticles__card-desc">%s</div>
              </a>
        """.format(
                item.url,
                item.name,
                item.preview?.cleanUpPreview().orEmpty()
            )
        }

        """
            <div class="c-RelatedArticles">
                <div class="c-RelatedArticles__content">
                <div class="c-RelatedArticles__title">%s</div>
                    %s
                </div>
            </div>
        """.format(relatedArticlesTitle, cards)
    } else {
        ""
    }

    /**
     * Only double-quoted src attributes that start with // are rewritten; href values and
     * single-quoted src attributes are left as they are.
     */
    private fun String.fixProtocolRelativeUrls(): String = replace(
        oldValue = "src=\"//",
        newValue = "src=\"https://"
    )

    fun buildArticleHtml(
        articleApi: ArticleDetailsApi,
        relatedArticlesTitle: String
    ): String {
        return """<!doctype html>
            <html>
            <head>
            <meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0'>
            <link rel='stylesheet' type='text/css' href='file:///android_res/raw/hs_beacon_article.css'>
            </head>
            <body>
                <div class="c-article-container">
                    <article id="fullArticle">${articleApi.text.fixProtocolRelativeUrls()}</article>
            </div>
            ${buildRelatedArticles(articleApi.related, relatedArticlesTitle)}
            </body>
            </html>"""
    }

    companion object
}
