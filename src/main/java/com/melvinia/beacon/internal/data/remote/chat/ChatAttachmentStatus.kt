/*
 * Transfer states of an attachment; Finished is the default for parsed ones.
 */
package com.melvinia.beacon.internal.data.remote.chat

import androidx.annotation.Keep

@Keep
internal enum class ChatAttachmentStatus {
    Uploading,
    Downloading,
    Finished,
    Failed
}
