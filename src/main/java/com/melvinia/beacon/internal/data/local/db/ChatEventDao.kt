/*
 * Room data access for the Event table, covering single-row writes, targeted column updates,
 * deletes, counts and reads that join each event to its author. The upsert tries an insert first
 * and falls back to an update when the insert breaks a constraint, all in one transaction. The
 * joined reads alias User columns with a user_ prefix so that EventFull can embed them beside the
 * event. Room then fills the attachments and unfurled media through relations keyed on the event
 * id.
 */
package com.melvinia.beacon.internal.data.local.db

import android.database.sqlite.SQLiteConstraintException
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Embedded
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Relation
import androidx.room.Transaction
import androidx.room.Update
import com.melvinia.beacon.internal.data.extensions.nowUTC
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import org.threeten.bp.OffsetDateTime
import timber.log.Timber

@Dao
internal interface ChatEventDao {

    /**
     * Single event ops
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(event: ChatEventDB)

    @Update(onConflict = OnConflictStrategy.ABORT)
    suspend fun update(entity: ChatEventDB)

    /**
     * This relies on insert's ABORT strategy throwing SQLiteConstraintException when the row
     * already exists, and the catch then updates the same entity. Any constraint failure on insert
     * takes the update path, not only a duplicate key.
     */
    @Transaction
    suspend fun upsert(entity: ChatEventDB) {
        try {
            insert(entity)
        } catch (e: SQLiteConstraintException) {
            Timber.d("Updating $entity")
            update(entity)
        }
    }

    /**
     * When no timestamp is passed, this uses the current UTC time from nowUTC.
     */
    @Query("UPDATE Event SET updated_at=:updatedAt WHERE id=:eventId")
    suspend fun updateLastModified(eventId: String, updatedAt: OffsetDateTime = nowUTC())

    /**
     * Update event status
     */
    @Query("UPDATE Event SET status=:status WHERE id=:eventId")
    suspend fun updateStatus(eventId: String, status: ChatEventStatus): Int

    /**
     * Update event status and id
     */
    @Query("UPDATE Event SET id=:serverEventId, status=:status WHERE id=:oldId")
    suspend fun updateStatusAndId(serverEventId: String, status: ChatEventStatus, oldId: String): Int

    /**
     * Update event author
     */
    @Query("UPDATE Event SET author_id=:authorId WHERE id=:eventId")
    suspend fun updateAuthor(eventId: String, authorId: Long): Int

    /**
     * Sets one author on every event still in the given status, which is WAITING_CHAT_CREATION by
     * default, and returns the number of rows changed.
     */
    @Query("UPDATE Event SET author_id=:authorId WHERE status=:status")
    suspend fun updateAuthorForEventsPending(authorId: Long, status: ChatEventStatus = ChatEventStatus.WAITING_CHAT_CREATION): Int

    /**
     * Rewrites the row found by oldId in one statement, changing its id as well, and sets
     * isUpdatingATypingEvent, which defaults to true.
     */
    @Query("UPDATE Event SET id=:newId,body=:body, created_at=:createdAt,type=:type,status=:status,isUpdatingATypingEvent=:isUpdatingATypingEvent WHERE id=:oldId")
    suspend fun updateIsTypingEvent(
        newId: String,
        body: String?,
        createdAt: OffsetDateTime,
        type: ChatEventType,
        status: ChatEventStatus,
        oldId: String,
        isUpdatingATypingEvent: Boolean = true
    )

    @Query("DELETE FROM Event WHERE id=:id")
    suspend fun deleteEvent(id: String)

    @Query(value = "DELETE FROM Event")
    suspend fun deleteAllRows()

    /**
     * Load one event with its author
     */
    @Transaction
    @Query("select Event.*, User.id as user_id, User.displayName as user_displayName, " +
            "User.initials as user_initials, User.type as user_type, User.photo as user_photo " +
            "from Event LEFT OUTER JOIN User ON Event.author_id = User.id where Event.id = :eventId")
    suspend fun getEventWithAuthor(eventId: String): EventFull?

    @Transaction
    @Query("select Event.*, User.id as user_id, User.displayName as user_displayName, User.initials as user_initials, " +
            "User.type as user_type, User.photo as user_photo from Event " +
            "LEFT OUTER JOIN User ON Event.author_id = User.id ORDER BY datetime(Event.created_at)")
    /**
     * Room emits a new list whenever the queried tables change, with rows ordered by created_at as
     * parsed by SQLite's datetime().
     */
    fun observeChatEventsWithAuthor(): LiveData<List<EventFull>>

    /**
     * DB queries
     */
    @Query("select * from Event")
    suspend fun loadAllChatEvents(): List<ChatEventDB>

    /**
     * @param status the status query which we would like to filter by
     *
     * @return A list of chat events where their status matches the status
     * passed to this function
     */
    @Query("select  Event.* from Event where status = :status")
    suspend fun loadChatEventsByStatus(status: ChatEventStatus): List<ChatEventDB>

    /**
     * A non-zero result means at least one stored row has this id.
     */
    @Query("select COUNT(id) from Event where id = :id")
    suspend fun countWithId(id: String): Int

    /**
     * Counts message events in received, sent or subject status that the system user did not
     * write. Rows with a null author_id are left out as well, because comparing NULL with != is
     * never true in SQL.
     */
    @Query("select COUNT(id) from Event where type = :type and (status=:received or status=:sent or status=:subject) and author_id != :systemAuthorId")
    suspend fun countRemoteMessageEvents(
        type: ChatEventType = ChatEventType.message,
        received: ChatEventStatus = ChatEventStatus.RECEIVED,
        sent: ChatEventStatus = ChatEventStatus.SENT,
        subject: ChatEventStatus = ChatEventStatus.SUBJECT,
        systemAuthorId: Long = DefaultUsers.SYSTEM_USER_ID
    ): Int

    data class EventFull(
        @Embedded
        val event: ChatEventDB,

        // Null for an event stored without an author (a null author_id in the outer join).
        @Embedded(prefix = "user_")
        val author: UserDB?
    ) {
        /**
         * These lateinit fields are assigned by Room after construction, so reading them on an
         * EventFull built by hand throws UninitializedPropertyAccessException.
         */
        @Relation(parentColumn = "id", entityColumn = "event_id")
        lateinit var attachments: List<AttachmentDB>

        @Relation(parentColumn = "id", entityColumn = "event_id")
        lateinit var unfurledMedia: List<UnfurledMediaDB>
    }
}
