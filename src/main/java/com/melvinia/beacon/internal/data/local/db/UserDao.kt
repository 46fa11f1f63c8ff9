/*
 * Suspending Room DAO for User rows. Both insert overloads replace any existing row with the same
 * id.
 */
package com.melvinia.beacon.internal.data.local.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
internal interface UserDao {

    @Query("select * from user")
    suspend fun loadAllUsers(): List<UserDB>

    @Query("select * from user where id = :id")
    suspend fun loadUserById(id: Long): UserDB?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(user: UserDB): Long

    /**
     * Rows are written in order, so if the list holds the same id twice, the later entry is kept.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(users: List<UserDB>)

    @Delete
    suspend fun delete(user: UserDB)
}
