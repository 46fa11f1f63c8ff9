/*
 * Room entity for one chat's metadata, stored as a row of the Chat table, whose customer and
 * optional agent each reference a row of the User table. When a row is built, the counters default
 * to zero and the timestamps default to the current UTC time. A chat counts as ended only once its
 * end time is set to something other than OffsetDateTime.MIN.
 */
package com.melvinia.beacon.internal.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.melvinia.beacon.internal.data.extensions.nowUTC
import org.threeten.bp.OffsetDateTime

/**
 * Both foreign keys point at UserDB.id. Because agent_id is nullable, a chat can exist without an
 * agent, and SQLite skips the foreign key check for NULL.
 */
@Entity(
    tableName = "Chat",
    indices = [Index("customer_id"), Index("agent_id")],
    foreignKeys = [
        ForeignKey(
            entity = UserDB::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("agent_id")
        ), ForeignKey(
            entity = UserDB::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("customer_id")
        )
    ]
)
internal data class ChatEnvelopeDB(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "customer_id") val customerId: Long,
    @ColumnInfo(name = "agent_id") val agentId: Long?,
    val attachmentCount: Int = 0,
    val messagesCount: Int = 0,

    val unreadMessages: Int = 0,

    @ColumnInfo(name = "created_at") val createdAt: OffsetDateTime = nowUTC(),
    @ColumnInfo(name = "updated_at") var updatedAt: OffsetDateTime? = nowUTC(),
    @ColumnInfo(name = "ended_at") var endedAt: OffsetDateTime?,
    val pusherPresence: String,
    val pusherPrivate: String
) {
    // Returns true only for a non-null end time that differs from OffsetDateTime.MIN. A null end
    // time and MIN both mean the chat is still open.
    fun isEnded() = endedAt != null && endedAt != OffsetDateTime.MIN
}
