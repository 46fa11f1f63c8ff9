/*
 * Maps between user ids and two reserved ids. A missing id is filled from the reserved ids, and a
 * reserved id read back from the local database is turned into null.
 */
package app.chat.user

import com.melvinia.beacon.internal.data.local.db.DefaultUsers
import com.melvinia.beacon.internal.data.local.db.UserDB
import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import com.melvinia.beacon.internal.data.remote.chat.UserApi

internal object UserIdResolver {

    /**
     * A non-null id is used as is. With a null id, a customer gets the placeholder id and any
     * other author type gets the system id.
     */
    fun resolveId(user: UserApi): Long =
        user.id ?: if (user.type == AuthorType.customer) DefaultUsers.PLACEHOLDER_CUSTOMER_USER_ID else DefaultUsers.SYSTEM_USER_ID

    /**
     * Both reserved ids map to null, so only real ids come back.
     */
    fun resolveLocalId(user: UserDB): Long? = if (user.id != DefaultUsers.PLACEHOLDER_CUSTOMER_USER_ID && user.id != DefaultUsers.SYSTEM_USER_ID) {
        user.id
    } else {
        null
    }
}
