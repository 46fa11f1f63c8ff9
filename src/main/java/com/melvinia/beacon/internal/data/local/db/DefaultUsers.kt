/*
 * Fixed user records for the data layer: a system author with id 1 and a customer placeholder with
 * id Long.MAX_VALUE. Each has a DB form and an API form, and the API form copies the DB fields and
 * passes null as its last argument.
 */
package com.melvinia.beacon.internal.data.local.db

import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import com.melvinia.beacon.internal.data.remote.chat.UserApi

internal object DefaultUsers {
    /**
     * countRemoteMessageEvents uses this id to leave system-authored messages out of its count.
     */
    const val SYSTEM_USER_ID = 1L
    internal val SYSTEM_AUTHOR =
        UserDB(SYSTEM_USER_ID, AuthorType.system, "", "HB")
    val SYSTEM_AUTHOR_API =
        UserApi(SYSTEM_AUTHOR.id, SYSTEM_AUTHOR.type, SYSTEM_AUTHOR.displayName, SYSTEM_AUTHOR.initials, null)

    const val PLACEHOLDER_CUSTOMER_USER_ID = Long.MAX_VALUE
    val PLACEHOLDER_CUSTOMER_DB =
        UserDB(PLACEHOLDER_CUSTOMER_USER_ID, AuthorType.customer, "", "PH")
    val PLACEHOLDER_CUSTOMER_API =
        UserApi(PLACEHOLDER_CUSTOMER_DB.id, PLACEHOLDER_CUSTOMER_DB.type, PLACEHOLDER_CUSTOMER_DB.displayName, PLACEHOLDER_CUSTOMER_DB.initials, null)
}
