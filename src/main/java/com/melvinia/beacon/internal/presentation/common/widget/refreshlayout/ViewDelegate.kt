package com.melvinia.beacon.internal.presentation.common.widget.refreshlayout

/**
 * Tells a DelegatedSwipeRefreshLayout whether its content can still scroll up.
 */
interface ViewDelegate {
    fun isReadyForPull(): Boolean
}
