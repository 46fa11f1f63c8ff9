/*
 * Subclasses the AndroidX FileProvider and exposes a fixed authority string through its companion.
 */
package com.melvinia.beacon.internal.presentation.common

import androidx.core.content.FileProvider

internal class BeaconFileProvider : FileProvider() {
    companion object {
        val authority: String
            get() = ".hs.beacon.attachmentsProvider"
    }
}
