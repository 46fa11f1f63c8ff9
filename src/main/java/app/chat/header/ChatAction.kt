/*
 * Actions that the header view sends to its reducer, one subclass per header change; toString
 * returns only the subclass name.
 */
package app.chat.header

import app.chat.events.AuthorUi

internal sealed class ChatAction {

    override fun toString() = javaClass.simpleName

    data class AgentsLoaded(val agents: List<Any?>) : ChatAction()
    data class AgentAssigned(val agent: AuthorUi) : ChatAction()
    data class AgentLeft(val agents: List<Any?>) : ChatAction()
    data class ChatEnded(val shouldAnimate: Boolean) : ChatAction()
    object Refresh : ChatAction()
}
