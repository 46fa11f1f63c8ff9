/*
 * Holds a chat author for display and is Serializable so it can travel inside events and header
 * state. The raw type and initials stay private behind derived flags and a non-null initials
 * string.
 */
package app.chat.events

import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import java.io.Serializable

internal data class AuthorUi(
    val id: Long?,
    private val type: AuthorType,
    val displayName: String?,
    private val initials: String?,
    val photo: String?
) : Serializable {

    // Falls back to "NA" when no initials are known
    val displayInitials: String
        get() = initials ?: "NA"

    /**
     * True only for the system type; agent and customer authors give false.
     */
    val isSystem: Boolean
        get() = type == AuthorType.system

    val isCustomer: Boolean
        get() = type == AuthorType.customer

    companion object {
        private val DEFAULT = AuthorUi(
            id = 0L,
            type = AuthorType.agent,
            displayName = "",
            initials = "",
            photo = ""
        )
    }
}
