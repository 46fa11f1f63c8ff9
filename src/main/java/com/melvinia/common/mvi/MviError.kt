/*
 * Lets error states expose their cause, which may be null.
 */
package com.melvinia.common.mvi

/**
 * An error state or event that carries the exception behind it.
 */
interface MviError {
  val exception: Throwable?
}
