/*
 * A Room table of attachments: the server's metadata, plus a local uri and a ChatAttachmentStatus
 * that defaults to Finished.
 */
package com.melvinia.beacon.internal.data.local.db

import android.net.Uri
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentStatus

/**
 * One row per attachment of an event; deleting the parent chat event deletes its attachments.
 */
@Entity(
    tableName = "Attachment",
    foreignKeys = [ForeignKey(entity = ChatEventDB::class, parentColumns = ["id"], childColumns = ["event_id"], onDelete = ForeignKey.CASCADE)]
)
/**
 * The id is the primary key. The eventId must name an existing event row, or the insert fails the
 * foreign key check.
 */
internal data class AttachmentDB(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "event_id", index = true) val eventId: String,
    val name: String? = null,
    val url: String? = null,
    val size: Long? = null,
    val mime: String? = null,
    val thumbnailUrl: String? = null,
    val localUri: Uri? = null,
    val status: ChatAttachmentStatus = ChatAttachmentStatus.Finished
)
