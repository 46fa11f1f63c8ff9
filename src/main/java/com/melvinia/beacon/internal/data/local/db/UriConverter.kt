/*
 * Room type converter that stores Uri columns as strings. Both null and empty text read back as
 * null.
 */
package com.melvinia.beacon.internal.data.local.db

import android.net.Uri
import androidx.room.TypeConverter

@Suppress("unused")
internal class UriConverter {

    @TypeConverter
    fun toUri(value: String?): Uri? {
        return if (value.isNullOrEmpty()) null else Uri.parse(value)
    }

    @TypeConverter
    fun fromUri(value: Uri?): String? {
        return value?.toString()
    }
}
