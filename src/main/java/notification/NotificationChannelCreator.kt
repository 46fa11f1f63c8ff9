/*
 * A single-method contract, so callers can use the no-op implementation instead.
 */
package notification

/**
 * Creates the notification channels the SDK posts on.
 */
interface NotificationChannelCreator {
  fun create()
}
