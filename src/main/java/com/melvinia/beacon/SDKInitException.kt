/*
 * An IllegalStateException that, as soon as it is constructed, logs its message through Timber as
 * warnings, one for each wrapped piece.
 */
package com.melvinia.beacon

import com.melvinia.beacon.internal.core.util.ArrowLogMessageWrapper
import timber.log.Timber

internal class SDKInitException(s: String) : IllegalStateException(s) {
  
  init {
    logDeveloperError(s)
  }

  fun logDeveloperError(msg: String) {
    ArrowLogMessageWrapper().wrap(msg)
        .forEach(Timber::w)
  }

}
