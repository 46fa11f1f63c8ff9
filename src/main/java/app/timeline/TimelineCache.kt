/*
 * Keeps timeline events in one shared set that keeps the order they were added, so an equal event
 * is stored once, and returns a capped slice of the newest.
 */
package app.timeline

import com.melvinia.beacon.internal.domain.model.TimelineEvent

object TimelineCache {

    private val events: MutableSet<TimelineEvent> = mutableSetOf()

    fun clear() {
        events.clear()
    }

    fun add(event: TimelineEvent) {
        events.add(event)
    }

    // Returns at most the 15 most recently added events, oldest first.
    fun recent(): List<TimelineEvent> {
        val size = events.size
        return if (size > 15) {
            // For 20 stored events, drop(5) keeps the last 15.
            events
                .drop(size - 15)
        } else {
            events.toList()
        }
    }
}
