/*
 * Room callback that seeds a newly created database by launching prePopulate on the IO dispatcher
 * in a global scope. The scope's handler logs any failure instead of letting it crash the app.
 */
package com.melvinia.beacon.internal.data.local.db

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import timber.log.Timber

internal class PrePopulateRoomCallback : RoomDatabase.Callback() {

    override fun onCreate(db: SupportSQLiteDatabase) {
        super.onCreate(db)
        prePopulateScope.launch(Dispatchers.IO) {
            // The ?. skips seeding if ChatDatabase.INSTANCE is still null when the coroutine runs.
            ChatDatabase.INSTANCE?.prePopulate()
        }
    }

    private val prePopulateScope = GlobalScope + CoroutineExceptionHandler { _, exception ->
        Timber.e(exception, "CoroutineExceptionHandler in PrePopulateRoomCallback caught $exception")
    }

}
