package app.empty

import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.ConversationParticipant

/**
 * Keeps the agents in their original order.
 */
fun List<BeaconAgent>.toAgentsUi() = AgentsUi(map { it.toAgentUi() })

/**
 * A null agent name becomes an empty string.
 */
fun BeaconAgent.toAgentUi() = AgentUi(
    name = name.orEmpty(),
    initials = initials,
    image = image
)

fun ConversationParticipant.toAgentUi() = AgentUi(
    name = name,
    initials = initials,
    image = image
)
