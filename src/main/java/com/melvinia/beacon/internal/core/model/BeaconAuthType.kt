/*
 * Lists the two authentication modes, basic and secure, with lowercase constant names.
 */
package com.melvinia.beacon.internal.core.model

enum class BeaconAuthType {
    basic,
    secure
}
