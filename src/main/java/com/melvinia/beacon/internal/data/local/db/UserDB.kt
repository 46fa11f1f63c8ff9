/*
 * Room entity for a chat author keyed by numeric id. type defaults to AuthorType.unknown, and the
 * text fields may be null.
 */
package com.melvinia.beacon.internal.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.melvinia.beacon.internal.data.remote.chat.AuthorType

@Entity(tableName = "User")
internal data class UserDB(
    @PrimaryKey val id: Long,
    val type: AuthorType = AuthorType.unknown,
    val displayName: String? = null,
    var initials: String? = null,
    var photo: String? = null
)
