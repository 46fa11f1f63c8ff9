/*
 * Room entity for one chat event, stored as a row of the Event table and linked to its author
 * through author_id, which references User.id. A new row defaults to a message-type event with
 * TO_UPLOAD status, and both of its timestamps default to the current UTC time.
 */
package com.melvinia.beacon.internal.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.melvinia.beacon.internal.data.extensions.nowUTC
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import org.threeten.bp.OffsetDateTime

/**
 * NO_ACTION means SQLite rejects deleting a user while any event still points at that user. A null
 * author_id is never checked against User.
 */
@Entity(
    tableName = "Event",
    indices = [Index("created_at"), Index("author_id")],
    foreignKeys = [
        ForeignKey(
            entity = UserDB::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("author_id"),
            onDelete = ForeignKey.NO_ACTION
        )
    ]
)
internal data class ChatEventDB(
    @PrimaryKey val id: String,
    var body: String? = null,
    @ColumnInfo(name = "created_at") val createdAt: OffsetDateTime = nowUTC(),
    @ColumnInfo(name = "updated_at") val updatedAt: OffsetDateTime = nowUTC(),
    val status: ChatEventStatus = ChatEventStatus.TO_UPLOAD,
    val type: ChatEventType = ChatEventType.message,
    @ColumnInfo(name = "author_id") var authorId: Long? = null,
    val isUpdatingATypingEvent: Boolean = false
)
