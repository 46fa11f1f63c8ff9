/*
 * Room type converter that stores OffsetDateTime as text using the project's formatToApi and reads
 * it back with parseToOffsetDateTime. Null passes through as null in both directions.
 */
package com.melvinia.beacon.internal.data.local.db

import androidx.room.TypeConverter
import com.melvinia.beacon.internal.data.extensions.formatToApi
import com.melvinia.beacon.internal.data.extensions.parseToOffsetDateTime
import org.threeten.bp.OffsetDateTime

@Suppress("unused")
internal class ZonedDateTimeTypeConverter {
    @TypeConverter
    fun toOffsetDateTime(value: String?): OffsetDateTime? {
        return value?.parseToOffsetDateTime()
    }

    @TypeConverter
    fun fromOffsetDateTime(date: OffsetDateTime?): String? {
        return date?.formatToApi()
    }
}
