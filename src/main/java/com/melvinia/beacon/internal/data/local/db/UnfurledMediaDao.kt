/*
 * Room DAO that reads, writes and clears UnfurledMedia rows. upsert tries a plain insert first and
 * falls back to a replacing insert, all inside one transaction.
 */
package com.melvinia.beacon.internal.data.local.db

import android.database.sqlite.SQLiteConstraintException
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import timber.log.Timber

@Dao
internal interface UnfurledMediaDao {

    @Query("select UnfurledMedia.* from UnfurledMedia where UnfurledMedia.event_id == :eventId")
    fun loadAllUnfurledMediaFromEvent(eventId: String): List<UnfurledMediaDB>

    /**
     * ABORT throws SQLiteConstraintException when the (event_id, url) key already exists, and
     * upsert relies on that exception to pick the update path.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(entity: UnfurledMediaDB)

    /**
     * REPLACE deletes the conflicting row and inserts this one, so any field left null here
     * overwrites the stored value.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun update(entity: UnfurledMediaDB)

    @Transaction
    fun upsert(entity: UnfurledMediaDB) {
        try {
            insert(entity)
        } catch (e: SQLiteConstraintException) {
            Timber.d("Updating $entity")
            update(entity)
        }
    }

    /**
     * Clears every row, regardless of event.
     */
    @Query("DELETE FROM UnfurledMedia")
    fun deleteAll()
}
