/*
 * Room entity holding media metadata attached to a chat event, keyed by event id plus URL so one
 * event holds at most one row per URL. Deleting the parent ChatEventDB row cascades and removes
 * these rows.
 */
package com.melvinia.beacon.internal.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey

@Entity(
    tableName = "UnfurledMedia",
    primaryKeys = ["event_id", "url"],
    foreignKeys = [ForeignKey(entity = ChatEventDB::class, parentColumns = ["id"], childColumns = ["event_id"], onDelete = ForeignKey.CASCADE)]
)
data class UnfurledMediaDB(
    @ColumnInfo(name = "event_id", index = true)
    val eventId: String,
    var url: String,
    var type: String? = null,
    var title: String? = null,
    var description: String? = null,
    var thumbnailUrl: String? = null,
    var mime: String? = null,
    var html: String? = null
) {
    @Suppress("unused")
    fun id(): String {
        // The data class hashCode covers every constructor property, so this id changes whenever
        // any field, such as title, changes.
        return this.hashCode().toString()
    }
}
