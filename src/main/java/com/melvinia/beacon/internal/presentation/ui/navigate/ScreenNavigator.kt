/*
 * Turns one routing request into one screen choice: reduce launches routeToScreenSelector in a
 * main-dispatcher scope, and showResult maps the router's answer either to a one-off navigation
 * event or to a lasting state. Only GetBeacon actions are acted on; the router alone decides which
 * screen results.
 */
package com.melvinia.beacon.internal.presentation.ui.navigate

import app.error.BeaconIntent
import app.viewmodel.Action
import app.viewmodel.BaseViewModel
import app.viewmodel.ViewState
import beacon.screen.BeaconScreenRouter
import beacon.screen.BeaconScreenRouter.ScreenResult
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Hands the selector and signature to screenRouter, returning whatever it produces.
 */
internal suspend fun ScreenNavigator.routeToScreenSelector(
    screenSelector: BeaconScreenSelector,
    signature: String
) = screenRouter.routeWithSignature(
    screenSelector,
    signature
)

/**
 * Routes CustomNavigateActivity's selector: each screen the router picks becomes a
 * NavigationEvent, a disabled feature the misconfiguration state, a failure a retryable error.
 */
internal class ScreenNavigator(
    val screenRouter: BeaconScreenRouter
) : BaseViewModel() {

    // CoroutineErrorHandler, built with this navigator, receives failures of routing launches;
    // SupervisorJob keeps one failure from cancelling later requests.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main + CoroutineErrorHandler(this))

    override fun reduce(action: Action, viewState: ViewState) {
        when (action) {
            is BeaconIntent.GetBeacon -> scope.launch {
                // Each GetBeacon starts its own launch, so two quick requests can both emit
                // navigation.
                showResult(routeToScreenSelector(action.screenSelector, action.signature))
            }
        }
    }

    private fun showResult(result: ScreenResult) {
        when (result) {
            is ScreenResult.GoToArticle -> emitEvent(NavigationEvent.Article(result.id))
            ScreenResult.ContactFormResult -> emitEvent(NavigationEvent.OpenSendMessage)
            ScreenResult.PreviousMessagesResult -> emitEvent(NavigationEvent.OpenConversations)
            // Loading means a chat is already active or agents are available: both open the chat.
            ScreenResult.LoadingResult -> emitEvent(NavigationEvent.OpenChat)
            // Disabled and Error set states, while the screen results are emitted as events.
            ScreenResult.DisabledResult -> setState(NavigationState.MisconfigurationState)
            is ScreenResult.Error -> setState(ViewState.Failure(result.exception))
        }
    }
}
