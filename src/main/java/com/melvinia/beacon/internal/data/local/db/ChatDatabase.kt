/*
 * The Room database for users, chats, events, attachments and unfurled media. getInstance keeps
 * one instance per process, and reset empties the tables and restores the default users.
 */
package com.melvinia.beacon.internal.data.local.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Database(
    entities = [UserDB::class, ChatEnvelopeDB::class, ChatEventDB::class, AttachmentDB::class, UnfurledMediaDB::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(ZonedDateTimeTypeConverter::class, ChatEventStatusConverter::class, UriConverter::class)
internal abstract class ChatDatabase : RoomDatabase() {

    abstract fun chatEventDao(): ChatEventDao

    abstract fun userDao(): UserDao

    abstract fun chatEnvelopeDao(): ChatEnvelopeDAO

    abstract fun attachmentDao(): AttachmentDao

    abstract fun unfurledMediaDao(): UnfurledMediaDao

    /**
     * The system author and the placeholder customer, so events and chats can point at them.
     */
    suspend fun prePopulate() {
        userDao().insert(listOf(DefaultUsers.SYSTEM_AUTHOR, DefaultUsers.PLACEHOLDER_CUSTOMER_DB))
    }

    suspend fun reset() {
        // clearAllTables runs on the IO dispatcher because Room refuses it on the main thread. It
        // removes the default users too, which is why prePopulate follows.
        withContext(Dispatchers.IO) { clearAllTables() }
        prePopulate()
    }

    companion object {
        private const val DATABASE_NAME = "com.melvinia.beacon.chat.db"

        @Volatile
        var INSTANCE: ChatDatabase? = null
            private set

        /**
         * Double-checked: the volatile read skips the lock once the database is built. The second
         * check inside the lock stops two threads from each building a database.
         */
        fun getInstance(context: Context): ChatDatabase =
            INSTANCE ?: synchronized(this) {
                // The application context keeps the singleton from holding an Activity.
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, ChatDatabase::class.java, DATABASE_NAME)
                    .addCallback(PrePopulateRoomCallback())
                    .build()
                    .also { INSTANCE = it }
            }
    }
}
