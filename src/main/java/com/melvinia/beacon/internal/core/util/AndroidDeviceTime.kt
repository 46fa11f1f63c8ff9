/*
 * The production DeviceTime: the current local date-time in the device's default zone.
 */
package com.melvinia.beacon.internal.core.util

import org.threeten.bp.LocalDateTime

internal class AndroidDeviceTime : DeviceTime {
  override fun getNow(): LocalDateTime = LocalDateTime.now()
}
