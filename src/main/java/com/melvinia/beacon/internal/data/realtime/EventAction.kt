/*
 * Maps realtime action names to EventAction values, with Unsupported for anything unrecognized.
 */
package com.melvinia.beacon.internal.data.realtime

import androidx.annotation.Keep

@Keep
internal enum class EventAction(val actionName: String) {
    AGENT_DISCONNECTED("agent-disconnected"),
    Unsupported("");

    /**
     * Returns the action name, so string templates print the name, such as agent-disconnected.
     */
    override fun toString(): String = actionName

    companion object {
        /**
         * Only an exact "agent-disconnected" match is recognized; any other string gives
         * Unsupported.
         */
        fun fromActionName(actionName: String): EventAction {
            return when (actionName) {
                AGENT_DISCONNECTED.actionName -> AGENT_DISCONNECTED
                else -> Unsupported
            }
        }
    }
}
