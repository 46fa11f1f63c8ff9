/*
 * Delivery states a chat event can be tagged with; @Keep preserves the constant names.
 */
package com.melvinia.beacon.internal.data.remote.chat

import androidx.annotation.Keep

@Keep
internal enum class ChatEventStatus {
    WAITING_CHAT_CREATION,
    SUBJECT,
    TO_UPLOAD,
    SENT,
    RECEIVED,
    FAILED,
    LOCAL_ONLY
}
