/*
 * Kinds of chat author; Keep preserves the constant names for serialization.
 */
package com.melvinia.beacon.internal.data.remote.chat

import androidx.annotation.Keep

@Keep
internal enum class AuthorType {
    agent,
    customer,
    system,
    unknown
}
