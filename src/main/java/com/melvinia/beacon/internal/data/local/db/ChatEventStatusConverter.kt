/*
 * Room converters that store ChatEventStatus as its name. Reading matches names while ignoring
 * case and underscores, so "waitingchatcreation" gives WAITING_CHAT_CREATION, and an unmatched
 * string makes first throw NoSuchElementException.
 */
package com.melvinia.beacon.internal.data.local.db

import androidx.room.TypeConverter
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus

internal class ChatEventStatusConverter {
    @TypeConverter
    fun toChatEventStatus(value: String): ChatEventStatus {
        return enumValues<ChatEventStatus>().first {
            fun filterUnderscores(str: String) = str.replace("_", "")

            val strWithoutUnderscores = filterUnderscores(value)
            filterUnderscores(it.name).equals(strWithoutUnderscores, true)
        }
    }

    @TypeConverter
    fun fromChatEventStatus(value: ChatEventStatus): String {
        return value.name
    }
}
