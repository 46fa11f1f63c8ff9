/*
 * Each generate call returns a new random UUID as text; the class is open.
 */
package chat

import java.util.UUID

/** Random unique ids (install id, chat and event ids). */
open class IdGenerator {
    fun generate(): String = UUID.randomUUID().toString()
}
