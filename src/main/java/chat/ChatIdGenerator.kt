/*
 * Both methods return a new random version-4 UUID in its text form.
 */
package chat

import java.util.UUID

/**
 * Ids the client chooses itself: the id of a chat before it is created on the server, and the ids
 * of the events and attachments it stores before upload.
 */
internal class ChatIdGenerator {

    fun generateId(): String = UUID.randomUUID().toString()

    fun generateChatId(): String = UUID.randomUUID().toString()
}
