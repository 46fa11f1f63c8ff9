package app.empty

import app.chat.events.AuthorUi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.ConversationParticipant

/**
 * Keeps the agents in their original order.
 */
internal fun List<BeaconAgent>.toAgentsUi() = AgentsUi(map { it.toAgentUi() })

/**
 * A null agent name becomes an empty string.
 */
internal fun BeaconAgent.toAgentUi() = AgentUi(
    name = name.orEmpty(),
    initials = initials,
    image = image
)

internal fun ConversationParticipant.toAgentUi() = AgentUi(
    name = name,
    initials = initials,
    image = image
)

/**
 * The chat header's agents arrive as a list of chat authors; each becomes an AgentUi, in order.
 */
internal object AgentMapper {
    fun toAgentsUi(agents: List<Any?>) = AgentsUi(
        agents.filterIsInstance<AuthorUi>().map {
            AgentUi(name = it.displayName.orEmpty(), initials = it.displayInitials, image = it.photo)
        }
    )
}
