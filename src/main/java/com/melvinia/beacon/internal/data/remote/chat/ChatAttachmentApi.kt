/*
 * Attachment record as parsed by Moshi, plus two fields kept only on the device.
 */
package com.melvinia.beacon.internal.data.remote.chat

import android.net.Uri
import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
internal data class ChatAttachmentApi(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "url") val url: String,
    @Json(name = "size") val size: Long,
    @Json(name = "mime") val mime: String,
    @Json(name = "thumbnail_url") val thumbnailUrl: ThumbnailUrl?,
    @Transient @get:JvmName("getLocalUri") val localUri: Uri? = null,
    @Transient @get:JvmName("getAttachmentStatus") val attachmentStatus: ChatAttachmentStatus = ChatAttachmentStatus.Finished
)
