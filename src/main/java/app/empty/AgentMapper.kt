package app.empty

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
