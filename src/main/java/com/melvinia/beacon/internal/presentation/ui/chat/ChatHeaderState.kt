/*
 * Ties each chat header state to an Android resource id, so that an id can be turned back into its
 * state by scanning the entries.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import com.melvinia.beacon.ui.R

internal enum class ChatHeaderState(val resId: Int) {
    /**
     * Because UNKNOWN carries -1, fromId(-1) returns UNKNOWN through a normal match rather than
     * through the fallback.
     */
    UNKNOWN(-1),
    ENTRY_POINT(R.id.hs_beacon_chat_header_cs_initial),
    ENTRY_POINT_COLLAPSED(R.id.hs_beacon_chat_header_cs_initial_collapsed),
    NO_AGENTS_EXPANDED(R.id.hs_beacon_chat_header_cs_no_agents_expanded),
    NO_AGENTS_COLLAPSED(R.id.hs_beacon_chat_header_cs_no_agents_collapsed),
    AGENTS_EXPANDED(R.id.hs_beacon_chat_header_cs_agents_expanded),
    AGENTS_COLLAPSED(R.id.hs_beacon_chat_header_cs_agents_collapsed),
    ASSIGNED_AGENT_EXPANDED(R.id.hs_beacon_chat_header_cs_agent_assigned_expanded),
    ASSIGNED_AGENT_COLLAPSED(R.id.hs_beacon_chat_header_cs_agent_assigned_collapsed),
    CHAT_ENDED(R.id.hs_beacon_chat_header_cs_chat_ended);

    /**
     * fromId checks entries in declaration order, so if two entries shared an id, the earlier one
     * would be returned.
     */
    companion object {
        // Unmatched ids fall back to UNKNOWN
        fun fromId(stateId: Int): ChatHeaderState = values().find { it.resId == stateId } ?: UNKNOWN
    }
}
