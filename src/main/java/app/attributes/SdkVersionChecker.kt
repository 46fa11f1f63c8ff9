/*
 * Uses SdkVersion's ordering; an equal or newer stored version, as after a downgrade, runs
 * nothing.
 */
package app.attributes

import com.melvinia.beacon.internal.core.model.SdkVersion

internal object SdkVersionChecker {

    /** Runs onUpgrade when the stored version is older than the current one. */
    fun checkVersion(storedVersion: SdkVersion, currentVersion: SdkVersion, onUpgrade: () -> Unit) {
        if (storedVersion < currentVersion) {
            onUpgrade()
        }
    }
}
