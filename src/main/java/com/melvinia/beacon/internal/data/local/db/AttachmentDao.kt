/*
 * A Room DAO of suspend calls that write attachment rows. The updates address one row by id and
 * change nothing when that id is absent.
 */
package com.melvinia.beacon.internal.data.local.db

import android.net.Uri
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentStatus

@Dao
internal interface AttachmentDao {

    /**
     * REPLACE deletes the row with the same id and inserts the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAttachment(attachment: AttachmentDB)

    @Query("DELETE FROM Attachment WHERE id=:id")
    suspend fun delete(id: String)

    @Query("UPDATE Attachment SET localUri=:uri WHERE id=:id")
    suspend fun updateLocalUri(id: String, uri: Uri?)

    /**
     * Sets the uri and the status in one statement, so no reader sees one without the other.
     */
    @Query("UPDATE Attachment SET localUri=:uri, status=:status WHERE id=:id")
    suspend fun updateLocalUri(id: String, uri: Uri?, status: ChatAttachmentStatus)

    @Query("UPDATE Attachment SET status=:status WHERE id=:id")
    suspend fun updateStatus(id: String, status: ChatAttachmentStatus)
}
