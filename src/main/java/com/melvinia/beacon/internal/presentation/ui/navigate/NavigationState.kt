/*
 * The state for a misconfigured beacon, shown as a misconfiguration error.
 */
package com.melvinia.beacon.internal.presentation.ui.navigate

import app.viewmodel.ViewState

sealed class NavigationState : ViewState {
    object MisconfigurationState : NavigationState()
}
