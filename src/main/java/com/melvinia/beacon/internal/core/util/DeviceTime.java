/*
 * A single-method clock that returns the current LocalDateTime.
 */
package com.melvinia.beacon.internal.core.util;

import org.threeten.bp.LocalDateTime;

/**
 * The device clock, injected so that time-based rules can be tested.
 */
public interface DeviceTime {
  LocalDateTime getNow();
}
