/*
 * Unwraps Events for LiveData observers.
 */
package com.melvinia.common.lifecycle

import androidx.lifecycle.Observer

/**
 * Calls onEventUnhandledContent only for events nobody has handled yet.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
  override fun onChanged(value: Event<T>) {
    // A null content is consumed but not passed on, so the callback never sees null.
    value.getContentIfNotHandled()?.let(onEventUnhandledContent)
  }
}
