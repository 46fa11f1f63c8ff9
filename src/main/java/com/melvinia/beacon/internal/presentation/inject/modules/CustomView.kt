/*
 * Qualifier names that tell the custom-view MviViewModel factories apart.
 */
package com.melvinia.beacon.internal.presentation.inject.modules

internal object CustomView {
    internal const val CHAT_HEADER = "CV_CHAT_HEADER"
    internal const val CHAT_RATING = "CV_CHAT_RATING"
}
