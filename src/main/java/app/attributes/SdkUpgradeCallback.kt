/*
 * The datastore passes itself in, so the implementer can update stored values during the upgrade.
 */
package app.attributes

import com.melvinia.beacon.BeaconDatastore

/** Called by the datastore when the stored SDK version is older than the running one. */
internal interface SdkUpgradeCallback {
    fun onSdkUpgrade(datastore: BeaconDatastore)
}
