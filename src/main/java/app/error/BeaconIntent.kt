/*
 * Defines the one beacon-loading action, which pairs a signature with a screen selector.
 */
package app.error

import app.viewmodel.Action
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector

sealed class BeaconIntent : Action {
    internal data class GetBeacon(
        val signature: String,
        val screenSelector: BeaconScreenSelector
    ) : BeaconIntent()
}
