/*
 * Converts chat data between remote API models, local database rows and UI list items. Incoming
 * API events, attachments, unfurled media, users and envelopes become database rows, and stored
 * events with their attachments go back out as API models. For display, eventToUiItems turns one
 * stored event into UI items, using the neighbouring events to decide author grouping. The mapper
 * keeps no state of its own, and user ids come from UserIdResolver.
 */
package chat

import app.chat.events.AuthorUi
import app.chat.events.ChatEvent
import app.chat.events.ChatEventUi
import app.chat.events.ChatMediaUi
import app.chat.events.ChatUnfurledMediaUi
import app.chat.user.UserIdResolver
import com.melvinia.beacon.internal.data.extensions.formatToApi
import com.melvinia.beacon.internal.data.extensions.parseToOffsetDateTime
import com.melvinia.beacon.internal.data.local.db.AttachmentDB
import com.melvinia.beacon.internal.data.local.db.ChatEnvelopeDB
import com.melvinia.beacon.internal.data.local.db.ChatEventDB
import com.melvinia.beacon.internal.data.local.db.ChatEventDao.EventFull
import com.melvinia.beacon.internal.data.local.db.DefaultUsers
import com.melvinia.beacon.internal.data.local.db.UnfurledMediaDB
import com.melvinia.beacon.internal.data.local.db.UserDB
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEnvelopeApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.data.remote.chat.ThumbnailUrl
import com.melvinia.beacon.internal.data.remote.chat.UnfurledMediaApi
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import com.melvinia.beacon.internal.presentation.extensions.isImage

/**
 * Every method reads only its arguments plus UserIdResolver and DefaultUsers, so one instance can
 * map any number of events in any order.
 */
internal class ChatEventMapper {

    /**
     * With mime "image/png" and a null or empty description the media is inlined as an image; any
     * description makes it a link card instead.
     */
    private fun isInlineImage(mime: String, description: String?) = mime.isImage() && description.isNullOrEmpty()

    /**
     * Unfurled images have no known size, so size is fixed at 1L, and
     * isPreviousMessageFromSameAuthor is always true, so the author is never shown on them.
     */
    private fun unfurledMediaToAttachment(
        eventId: String,
        mime: String,
        status: ChatEventStatus,
        authorUi: AuthorUi,
        db: UnfurledMediaDB
    ) = ChatMediaUi(
        attachmentId = db.id(),
        eventId = eventId,
        mediaStatus = status,
        attachmentAuthorUi = authorUi,
        name = db.title ?: "",
        url = db.url,
        size = 1L,
        mime = mime,
        thumbnail_url = db.thumbnailUrl,
        isPreviousMessageFromSameAuthor = true,
        localUri = null,
        isFromUnfurling = true
    )

    /**
     * Every nullable field except url is replaced with an empty string, so the link card never
     * sees null text.
     */
    private fun unfurledMediaToLink(
        mime: String,
        status: ChatEventStatus,
        authorUi: AuthorUi,
        db: UnfurledMediaDB
    ) = ChatUnfurledMediaUi(
        unfurledMediaId = db.id(),
        unfurledMediaStatus = status,
        unfurledMediaAuthorUi = authorUi,
        url = db.url,
        unfurlMediaType = db.type ?: "",
        title = db.title ?: "",
        description = db.description ?: "",
        thumbnailUrl = db.thumbnailUrl ?: "",
        mime = mime,
        html = db.html ?: ""
    )

    /**
     * Both a null body and an empty string count as no body.
     */
    private fun hasBody(db: ChatEventDB) = !db.body.isNullOrEmpty()

    private fun attachmentsToUi(
        full: EventFull,
        status: ChatEventStatus,
        authorUi: AuthorUi,
        hasBody: Boolean,
        isPrevSameAuthor: Boolean,
        isNextSameAuthor: Boolean
    ) = mutableListOf<ChatMediaUi>().apply {
        // Attachments are added only for visible statuses; any other status yields an empty list.
        // For a body-less event whose previous event has another author, attachment 0 shows the
        // author and index 1 onward hide it. When a body exists, every attachment hides it,
        // because the text bubble already shows it.
        full.attachments.forEachIndexed { index, db ->
            if (isVisibleStatus(status)) {
                // Only the first attachment of a body-less event that starts a new author run shows the author
                val showAuthor = !isPrevSameAuthor && !hasBody && index == 0
                // hideAuthor ends up in isPreviousMessageFromSameAuthor, so "hidden" and "same
                // author as previous" share one flag in the UI model.
                add(
                    attachmentToUi(
                        eventId = full.event.id,
                        status = status,
                        authorUi = authorUi,
                        attachmentDB = db,
                        hideAuthor = !showAuthor,
                        isNextSameAuthor = isNextSameAuthor
                    )
                )
            }
        }
    }.toList()

    /**
     * Only RECEIVED, SENT and FAILED are shown; every other status suppresses the event's
     * attachments.
     */
    private fun isVisibleStatus(status: ChatEventStatus): Boolean {
        return status == ChatEventStatus.RECEIVED || status == ChatEventStatus.SENT || status == ChatEventStatus.FAILED
    }

    /**
     * Unlike attachments, unfurled media is not filtered by status, only by isDisplayableMedia.
     */
    private fun unfurledMediaToUi(full: EventFull, status: ChatEventStatus, authorUi: AuthorUi) =
        full.unfurledMedia.filter { it.isDisplayableMedia }.map { unfurledMediaToItem(full.event.id, status, authorUi, it) }

    /**
     * A null mime is never shown. A non-empty description is always shown. An empty description is
     * not shown, because the elvis only covers null. A null description is shown only for image
     * mimes. So "image/png" with a null description is shown inline, and with "" it is dropped.
     */
    private val UnfurledMediaDB.isDisplayableMedia: Boolean get() = mime?.let { description?.isNotEmpty() ?: it.isImage() } ?: false

    /**
     * Returns null only when required is true and no local id resolves; with required false the
     * UserApi may carry a null id.
     */
    fun userToApi(user: UserDB, required: Boolean): UserApi? {
        val id = UserIdResolver.resolveLocalId(user)
        if (required && id == null) return null

        return UserApi(
            id = id,
            type = user.type,
            displayName = user.displayName,
            initials = user.initials,
            photo = user.photo
        )
    }

    /**
     * A null body is sent as "". When the author's id cannot be resolved, the author field is null
     * rather than the call failing.
     */
    fun eventToApi(eventFull: EventFull): ChatEventApi {
        val event = eventFull.event
        return ChatEventApi(
            id = event.id,
            type = event.type,
            body = event.body ?: "",
            createdAt = event.createdAt.formatToApi(),
            author = eventFull.author?.let { userToApi(it, true) },
            attachments = eventFull.attachments.map { attachmentToApi(it) }
        )
    }

    /**
     * The API model carries no status, so the caller supplies it. authorId stays null when the
     * event has no author.
     */
    fun apiToEvent(event: ChatEventApi, status: ChatEventStatus): ChatEventDB {
        return ChatEventDB(
            id = event.id,
            body = event.body,
            createdAt = event.createdAt.parseToOffsetDateTime(),
            status = status,
            type = event.type,
            authorId = event.author?.let { UserIdResolver.resolveId(it) }
        )
    }

    /**
     * Missing fields fall back to "" or a size of 1L. Only the large thumbnail is filled, from the
     * single stored thumbnail URL.
     */
    fun attachmentToApi(attachmentDB: AttachmentDB): ChatAttachmentApi {
        return ChatAttachmentApi(
            id = attachmentDB.id,
            name = attachmentDB.name ?: "",
            url = attachmentDB.url ?: "",
            size = attachmentDB.size ?: 1L,
            mime = attachmentDB.mime ?: "",
            thumbnailUrl = ThumbnailUrl(
                large = attachmentDB.thumbnailUrl ?: ""
            ),
            localUri = attachmentDB.localUri,
            attachmentStatus = attachmentDB.status
        )
    }

    /**
     * Only the large thumbnail is kept, so apiToAttachment followed by attachmentToApi round-trips
     * just that one size.
     */
    fun apiToAttachment(eventId: String, attachmentApi: ChatAttachmentApi): AttachmentDB {
        return AttachmentDB(
            id = attachmentApi.id,
            eventId = eventId,
            name = attachmentApi.name,
            url = attachmentApi.url,
            size = attachmentApi.size,
            mime = attachmentApi.mime,
            thumbnailUrl = attachmentApi.thumbnailUrl?.large,
            localUri = attachmentApi.localUri,
            status = attachmentApi.attachmentStatus
        )
    }

    /**
     * No id is passed, so the row's identity comes from UnfurledMediaDB itself.
     */
    fun apiToUnfurledMedia(eventId: String, unfurledMediaApi: UnfurledMediaApi) = UnfurledMediaDB(
        eventId = eventId,
        url = unfurledMediaApi.url,
        type = unfurledMediaApi.type,
        title = unfurledMediaApi.title,
        description = unfurledMediaApi.description,
        thumbnailUrl = unfurledMediaApi.thumbnailUrl,
        mime = unfurledMediaApi.mime,
        html = unfurledMediaApi.html
    )

    /**
     * The row id comes from UserIdResolver.resolveId rather than being copied straight from the
     * API id.
     */
    fun apiToUser(author: UserApi): UserDB = author.run {
        UserDB(
            id = UserIdResolver.resolveId(author),
            type = type,
            displayName = displayName,
            initials = initials,
            photo = photo
        )
    }

    /**
     * The pusher list must hold at least two entries: index 0 is the private channel and index 1
     * the presence channel. A shorter list throws IndexOutOfBoundsException.
     */
    fun envelopeToDb(chatEnvelopeApi: ChatEnvelopeApi): ChatEnvelopeDB = ChatEnvelopeDB(
        id = chatEnvelopeApi.id,
        customerId = UserIdResolver.resolveId(chatEnvelopeApi.customer),
        agentId = chatEnvelopeApi.agent?.id,
        createdAt = chatEnvelopeApi.createdAt.parseToOffsetDateTime(),
        updatedAt = chatEnvelopeApi.updatedAt?.run { parseToOffsetDateTime() },
        endedAt = chatEnvelopeApi.endedAt?.run { parseToOffsetDateTime() },
        pusherPresence = chatEnvelopeApi.pusher[1],
        pusherPrivate = chatEnvelopeApi.pusher[0]
    )

    /**
     * Copies the API user's id as-is, whereas dbToAuthorUi uses the stored row id.
     */
    fun apiToAuthorUi(user: UserApi) = AuthorUi(
        id = user.id,
        type = user.type,
        displayName = user.displayName,
        initials = user.initials,
        photo = user.photo
    )

    fun dbToAuthorUi(user: UserDB) = AuthorUi(
        id = user.id,
        type = user.type,
        displayName = user.displayName,
        initials = user.initials,
        photo = user.photo
    )

    /**
     * Missing name, url and mime become "" and a missing size becomes 1L. isFromUnfurling false
     * separates real attachments from unfurled images built by unfurledMediaToAttachment.
     */
    fun attachmentToUi(
        eventId: String,
        status: ChatEventStatus,
        authorUi: AuthorUi,
        attachmentDB: AttachmentDB,
        hideAuthor: Boolean,
        isNextSameAuthor: Boolean
    ) = ChatMediaUi(
        attachmentId = attachmentDB.id,
        eventId = eventId,
        mediaStatus = status,
        attachmentAuthorUi = authorUi,
        name = attachmentDB.name ?: "",
        url = attachmentDB.url ?: "",
        size = attachmentDB.size ?: 1L,
        mime = attachmentDB.mime ?: "",
        thumbnail_url = attachmentDB.thumbnailUrl,
        isPreviousMessageFromSameAuthor = hideAuthor,
        isNextMessageFromSameAuthor = isNextSameAuthor,
        localUri = attachmentDB.localUri,
        attachmentStatus = attachmentDB.status,
        isFromUnfurling = false
    )

    /**
     * A null mime is treated as "", which is not an image, so such media always becomes a link
     * card.
     */
    fun unfurledMediaToItem(
        eventId: String,
        status: ChatEventStatus,
        authorUi: AuthorUi,
        unfurledMediaDB: UnfurledMediaDB
    ): ChatEvent = unfurledMediaDB.mime.let {
        if (isInlineImage(it ?: "", unfurledMediaDB.description))
            unfurledMediaToAttachment(eventId, it ?: "", status, authorUi, unfurledMediaDB)
        else
            unfurledMediaToLink(it ?: "", status, authorUi, unfurledMediaDB)
    }

    /**
     * Items come out in a fixed order: the text bubble if any, then attachments in stored order,
     * then unfurled media. A null previous or next event means no neighbour, so the matching
     * same-author flag is false.
     */
    fun eventToUiItems(
        previousEvent: EventFull?,
        nextEvent: EventFull?,
        eventFull: EventFull
    ): MutableList<ChatEvent> {
        val items: MutableList<ChatEvent> = mutableListOf()

        with(eventFull) {
            val event = eventFull.event
            // An event stored without an author shows as the system's.
            val author = eventFull.author ?: DefaultUsers.SYSTEM_AUTHOR

            // Authors are compared with ==, i.e. UserDB equality, and a missing neighbour compares
            // unequal.
            val isSameAuthorAsPrevious = previousEvent?.author == author
            val isSameAuthorAsNext = nextEvent?.author == author
            // Only the previous event's type is checked, so the bubble can react to a line item
            // right above it.
            val isPreviousLineItem = previousEvent?.event?.type == ChatEventType.lineItem

            val authorUi = dbToAuthorUi(author)
            val hasBodyFlag = hasBody(event)

            val attachments = attachmentsToUi(
                this,
                status = event.status,
                authorUi = authorUi,
                hasBody = hasBodyFlag,
                isPrevSameAuthor = isSameAuthorAsPrevious,
                isNextSameAuthor = isSameAuthorAsNext
            )

            val unfurledMedia = unfurledMediaToUi(
                this,
                status = event.status,
                authorUi = authorUi
            )

            // A typing event gets a bubble even with an empty body, which ChatEventUi receives as
            // "". Body-less events of other types contribute only media items.
            if (hasBodyFlag || event.type == ChatEventType.isTypingMessage) {
                items.add(
                    ChatEventUi(
                        eventId = event.id,
                        eventType = event.type,
                        eventStatus = event.status,
                        body = event.body ?: "",
                        createdAt = event.createdAt.formatToApi(),
                        eventIsPreviousMessageFromSameAuthor = isSameAuthorAsPrevious,
                        eventIsNextMessageFromSameAuthor = isSameAuthorAsNext,
                        isPreviousMessageLineItem = isPreviousLineItem,
                        eventAuthor = authorUi,
                        eventIsUpdatingATypingMessage = event.isUpdatingATypingEvent
                    )
                )
            }
            // Attachments follow the bubble so the text stays above its media within one event.
            items.addAll(attachments)
            items.addAll(unfurledMedia)
        }

        return items
    }

    companion object

}
