package util

/**
 * Makes a `when` used as a statement an expression, so the compiler checks that it covers every
 * case of a sealed class or enum.
 */
val <T> T.exhaustive: T
  get() = this
