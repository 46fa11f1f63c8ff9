/*
 * Saves and loads chat users in the local database, turning API users into rows with
 * ChatEventMapper; saveUser returns the DAO insert's result.
 */
package chat

import com.melvinia.beacon.internal.data.local.db.UserDB
import com.melvinia.beacon.internal.data.local.db.UserDao
import com.melvinia.beacon.internal.data.remote.chat.UserApi

internal class UserRepository(
    private val userDao: UserDao,
    private val mapper: ChatEventMapper,
) {

    suspend fun saveUser(api: UserApi): Long = userDao.insert(mapper.apiToUser(api))

    suspend fun loadUser(id: Long): UserDB? = userDao.loadUserById(id)
}
