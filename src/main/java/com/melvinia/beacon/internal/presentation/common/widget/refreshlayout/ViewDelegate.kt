/*
 * Declares the single check a DelegatedSwipeRefreshLayout makes to decide whether a pull may start
 * a refresh.
 */
package com.melvinia.beacon.internal.presentation.common.widget.refreshlayout

/**
 * Tells a DelegatedSwipeRefreshLayout whether its content can still scroll up (then a pull
 * scrolls the content rather than refreshing).
 */
internal interface ViewDelegate {
  fun isReadyForPull(): Boolean
}
