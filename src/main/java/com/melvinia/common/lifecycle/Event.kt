/*
 * Wraps one value so that only the first caller of getContentIfNotHandled gets it; peekContent
 * still returns it to anyone.
 */
package com.melvinia.common.lifecycle

/**
 * A one-off value delivered through LiveData: its content is handed out once, so a new observer
 * (e.g. after a rotation) does not receive it again.
 */
open class Event<out T>(private val content: T) {

  var hasBeenHandled = false
    private set

  fun getContentIfNotHandled(): T? =
    if (hasBeenHandled) {
      null
    } else {
      // Flagged before returning, so a second caller, even from another observer, gets null.
      hasBeenHandled = true
      content
    }

  fun peekContent(): T = content
}
