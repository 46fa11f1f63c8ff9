package app.chat.user

import com.melvinia.beacon.internal.data.local.db.UserDB
import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import com.melvinia.beacon.internal.data.remote.chat.UserApi

internal object UserIdResolver {

    /**
     * A null id becomes Long.MAX_VALUE for customers and 1 for other authors.
     */
    fun resolveId(user: UserApi): Long =
        user.id ?: if (user.type == AuthorType.customer) Long.MAX_VALUE else 1

    /**
     * Either of those two values reads back as null.
     */
    fun resolveLocalId(user: UserDB): Long? = if (user.id != Long.MAX_VALUE && user.id != 1L) {
        user.id
    } else {
        null
    }
}
