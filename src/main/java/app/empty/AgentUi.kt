/*
 * An agent's name, initials and optional image URL, kept serializable.
 */
package app.empty

import java.io.Serializable

data class AgentUi(
    val name: String,
    val initials: String,
    val image: String?
) : Serializable
