package app.chat.events

import chat.ChatEventMapper
import com.melvinia.beacon.internal.data.local.db.ChatEventDao

/**
 * Maps each event, together with its previous and next neighbours,
 * into the UI items produced by the given mapper.
 */
internal fun List<ChatEventDao.EventFull>.mapEvents(
    mapper: ChatEventMapper
): List<ChatEvent> {
    if (isEmpty()) {
        return emptyList()
    }

    val uiEvents = mutableListOf<ChatEvent>()
    this.forEachIndexed { index, event ->
        // The first event gets no previous and the last gets no next, so a single-event list
        // passes null for both.
        val previous = if (index == 0) null else this[index - 1]
        val next = if (index + 1 >= this.size) null else this[index + 1]
        // Each event may yield zero or more items, appended in input order.
        uiEvents.addAll(
            mapper.eventToUiItems(
                previous,
                next,
                event
            )
        )
    }
    return uiEvents
}
