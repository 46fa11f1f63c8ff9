/*
 * Events the home presenter emits so the screen opens an article, the chat or a tab.
 */
package com.melvinia.beacon.internal.presentation.ui.home

import app.viewmodel.ViewEvent

sealed class HomeActions : ViewEvent {
    data class OpenArticle(val articleId: String) : HomeActions()
    object OpenChat : HomeActions()
    data class SelectTab(val homeTab: HomeTab) : HomeActions()
}
