/*
 * Kinds of chat event; with no @Json overrides, the constant names are the JSON values.
 */
package com.melvinia.beacon.internal.data.remote.chat

import androidx.annotation.Keep

@Keep
internal enum class ChatEventType {
    lineItem, message, note, isTypingMessage, attachment, unfurledMedia
}
