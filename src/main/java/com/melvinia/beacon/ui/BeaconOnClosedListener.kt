/*
 * A fun interface, so a host can pass a lambda as the listener.
 */
package com.melvinia.beacon.ui

/**
 * Told when the last Beacon screen has closed.
 */
fun interface BeaconOnClosedListener {
  fun onClosed()
}
