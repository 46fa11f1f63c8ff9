/*
 * Destinations the view model can ask this screen to open; Article carries the article id.
 */
package com.melvinia.beacon.internal.presentation.ui.navigate

import app.viewmodel.ViewEvent

sealed class NavigationEvent : ViewEvent {
    data class Article(val articleId: String) : NavigationEvent()
    object OpenChat : NavigationEvent()
    object OpenSendMessage : NavigationEvent()
    object OpenConversations : NavigationEvent()
}
