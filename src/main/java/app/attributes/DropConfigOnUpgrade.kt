/*
 * Runs on SDK upgrade and replaces the stored Beacon config with invalidBeacon, discarding the
 * previously cached config.
 */
package app.attributes

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.invalidBeacon
import timber.log.Timber

internal class DropConfigOnUpgrade : SdkUpgradeCallback {
    override fun onSdkUpgrade(datastore: BeaconDatastore) {
        Timber.d("Dropping current Beacon config")
        datastore.rawConfig = invalidBeacon
    }
}
