package com.melvinia.beacon.internal.presentation.ui.navigate

import com.melvinia.beacon.internal.core.model.BeaconScreenSelector

/**
 * Hands the selector and signature to screenRouter, returning whatever it produces.
 */
internal suspend fun NavigationViewModel.routeToScreenSelector(
    screenSelector: BeaconScreenSelector,
    signature: String
) = screenRouter.routeWithSignature(
    screenSelector,
    signature
)
