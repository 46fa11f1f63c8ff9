package app.error

import com.melvinia.beacon.internal.presentation.ui.article.b_2
import app.viewmodel.ViewState

/**
 * Defaults let ArticleViewState() stand as an empty, non-docs-only state.
 */
data class ArticleViewState(
    val isDocsOnly: Boolean = false,
    val articles: List<b_2> = emptyList(),
): ViewState
