/*
 * Does nothing when asked to create channels; create returns Unit at once.
 */
package notification

/**
 * Below API 26 there are no notification channels to create.
 */
class NoOpNotificationChannelCreator : NotificationChannelCreator {
  override fun create() = Unit
}
