/*
 * Wipes the local chat state by resetting the database, then clearing the datastore, then clearing
 * the attachment uploader's cache.
 */
package app.chat

import app.beacon.attachments.AttachmentUploader
import chat.ChatDatastore
import com.melvinia.beacon.internal.data.local.db.ChatDatabase

internal class ChatDataResetter(
    private val chatDatastore: ChatDatastore,
    private val chatDatabase: ChatDatabase,
    private val attachmentHelper: AttachmentUploader
) {
    suspend fun clearChatData() {
        chatDatabase.reset()
        chatDatastore.clear()
        attachmentHelper.clearCache()
    }
}
