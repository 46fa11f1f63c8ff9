/*
 * Pairs a target screen with its string arguments and validates them on construction, so an
 * invalid selection fails with SDKInitException before use.
 */
package com.melvinia.beacon.internal.core.model

import com.melvinia.beacon.SDKInitException
import com.melvinia.beacon.model.BeaconScreens
import java.io.Serializable

/**
 * Selects which screen will be initialized, together with its arguments.
 */
internal data class BeaconScreenSelector(
    val screen: BeaconScreens = BeaconScreens.DEFAULT,
    val args: List<String> = emptyList()
) : Serializable {
    companion object {
        /**
         * Returns the default data class for BeaconScreenSelector
         */
        fun default() = BeaconScreenSelector(BeaconScreens.DEFAULT, arrayListOf())
    }

    /**
     * Article and search screens need a non-empty first argument, so an empty list or listOf("")
     * throws; extra arguments and all other screens are not checked.
     */
    init {
        when (screen) {
            BeaconScreens.ARTICLE_SCREEN -> {
                if (args.isEmpty()
                    || args[0].isEmpty()
                ) throw SDKInitException("You cannot open an article screen without adding an article id")
            }

            BeaconScreens.SEARCH_SCREEN -> {
                if (args.isEmpty()
                    || args[0].isEmpty()
                ) throw SDKInitException("You cannot open a search screen without adding a search term")
            }
            else -> {
                // no-op
            }
        }
    }
}
