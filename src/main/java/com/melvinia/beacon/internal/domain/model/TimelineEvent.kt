/*
 * Models user actions recorded on a timeline, each carrying a fixed type string and a creation
 * timestamp, and converts a list of them into ApiTimelineEvent objects for sending.
 */
package com.melvinia.beacon.internal.domain.model

import androidx.annotation.Keep
import org.threeten.bp.Instant

@Keep
sealed class TimelineEvent {

    @Keep
    data class ArticleViewed(
        val type: String = "article-viewed",
        val timestamp: String = isoTimestamp(),
        val title: String,
        val url: String
    ) : TimelineEvent()

    @Keep
    data class BeaconOpened(
        val type: String = "beacon-opened",
        val timestamp: String = isoTimestamp(),
        val url: String = URL
    ) : TimelineEvent()

    @Keep
    data class ChatStarted(
        val type: String = "chat-started",
        val timestamp: String = isoTimestamp(),
        val url: String = URL
    ) : TimelineEvent()

    @Keep
    data class Search(
        val type: String = "search",
        val timestamp: String = isoTimestamp(),
        val query: String,
        val url: String = URL
    ) : TimelineEvent()

    companion object {
        private const val URL =
            "https://play.google.com/store/apps/details?id=com.melvinia.beacon"

        fun isoTimestamp(): String {
            return Instant.now().toString()
        }

        /**
         * Builds a new list with the same order and size as the input; an empty input gives an
         * empty list.
         */
        fun convertTimelineEventListForApi(events: List<TimelineEvent>): List<ApiTimelineEvent> {
            val apiTimelineEvents: MutableList<ApiTimelineEvent> = mutableListOf()
            events.forEach {
                // As an expression over a sealed class, this when must cover every subclass, so
                // each new event needs a branch here.
                val timelineEvent = when (it) {
                    is ArticleViewed -> ApiTimelineEvent(
                        it.type,
                        it.timestamp,
                        it.title,
                        it.url
                    )
                    is BeaconOpened -> ApiTimelineEvent(it.type, it.timestamp, url = it.url)
                    is ChatStarted -> ApiTimelineEvent(it.type, it.timestamp, url = it.url)
                    is Search -> ApiTimelineEvent(
                        it.type,
                        it.timestamp,
                        it.type,
                        it.url,
                        it.query
                    )
                }
                apiTimelineEvents.add(timelineEvent)
            }
            return apiTimelineEvents
        }
    }
}
