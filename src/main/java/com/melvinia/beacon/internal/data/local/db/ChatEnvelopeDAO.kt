/*
 * A Room DAO for the Chat table: store an envelope, change its agent and load it by id.
 */
package com.melvinia.beacon.internal.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
internal interface ChatEnvelopeDAO {

    /**
     * The envelope is stored again on every refresh, so a row with the same id is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(chat: ChatEnvelopeDB)

    /**
     * Changes nothing when no chat has that id.
     */
    @Query("UPDATE Chat SET agent_id=:agentId WHERE id=:chatId")
    suspend fun updateAgent(agentId: Long, chatId: String)

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM Chat WHERE id=:chatId")
    suspend fun loadChatDB(chatId: String): ChatEnvelopeDB?
}
