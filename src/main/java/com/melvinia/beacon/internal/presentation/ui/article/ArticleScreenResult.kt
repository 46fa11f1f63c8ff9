/*
 * Defines how the article screen can close, as view events; the with-rating close also carries a
 * home tab.
 */
package com.melvinia.beacon.internal.presentation.ui.article

import app.viewmodel.ViewEvent
import com.melvinia.beacon.internal.presentation.ui.home.HomeTab

sealed class ArticleScreenResult : ViewEvent {
    object CloseScreenDismissed : ArticleScreenResult()

    data class CloseScreenWithRatingResult(
        val selectedTab: HomeTab
    ) : ArticleScreenResult()

    object CloseScreenBackPressed : ArticleScreenResult()
}
