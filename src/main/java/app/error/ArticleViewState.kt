/*
 * View state for articles; its defaults give a state that is not docs-only and has no articles.
 */
package app.error

import com.melvinia.beacon.internal.presentation.ui.article.ArticleDetailState
import app.viewmodel.ViewState

internal data class ArticleViewState(
    val isDocsOnly: Boolean = false,
    val articles: List<ArticleDetailState> = emptyList(),
): ViewState
