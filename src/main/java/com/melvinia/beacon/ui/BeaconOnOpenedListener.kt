/*
 * A fun interface, so a host can pass a lambda as the listener.
 */
package com.melvinia.beacon.ui

/**
 * Told when the first Beacon screen opens.
 */
fun interface BeaconOnOpenedListener {
  fun onOpened()
}
