/*
 * Wraps each value in a fresh Event before it reaches the LiveData, so observers using
 * EventObserver consume each value once.
 */
package com.melvinia.common.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * A stream of one-off values: each value set here reaches observers of [event] wrapped in an
 * [Event], so it is handled once.
 */
class SingleLiveEvent<T> {

  private val events = MutableLiveData<Event<T>>()

  val event: LiveData<Event<T>> get() = events

  /**
   * Main thread only, like LiveData.setValue; postValue is the off-thread variant.
   */
  var value: T?
    get() = events.value?.peekContent()
    set(value) {
      // Setting null stores null itself rather than an Event.
      events.value = value?.let(::Event)
    }

  fun postValue(value: T) {
    // Posts made off the main thread before the main thread runs are merged by LiveData, so
    // observers receive only the last of them.
    events.postValue(Event(value))
  }
}
