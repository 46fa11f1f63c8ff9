/*
 * Tracks the chat lifecycle in two places at once. Each transition method writes the phase, and
 * sometimes the end reason, to the datastore, then posts the matching ChatState to LiveData.
 * isStarted and isActive read the datastore phase, not the LiveData. They therefore see a
 * transition immediately, while observers receive it later on the main thread. Because postValue
 * is used, several transitions posted before the main thread runs deliver only the last one.
 */
package app.chat.session

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import chat.ChatDatastore
import com.melvinia.beacon.internal.data.remote.chat.UserApi

internal class ChatStateHolder(private val chatDatastore: ChatDatastore) {

    /**
     * NOT_FINISHED is the value reset writes, so a fresh session carries no real end reason.
     */
    enum class EndReason {
        USER_END_CHAT,
        USER_END_CHAT_UNASSIGNED,
        AGENT_END_CHAT,
        STALE_UNASSIGNED,
        STALE_USER_ACTIVITY,
        NOT_FINISHED,
        NO_AGENTS_AVAILABLE
    }

    /**
     * Mirrors ChatState without payloads, since only the phase is persisted. For example, the
     * agent of Started is not stored.
     */
    enum class ChatPhase {
        IDLE,
        INITIAL,
        MISSING_EMAIL,
        CREATED,
        AWAITING_AGENT,
        STARTED,
        FINISHED
    }

    sealed class ChatState {
        object Initial : ChatState()
        object MissingEmail : ChatState()
        object Idle : ChatState()

        /**
         * We've just created the chat.
         */
        object Created : ChatState()

        /**
         * We've started the chat with an agent.
         */
        data class Started(val agent: UserApi) : ChatState()

        /**
         * End of chat, for the given reason.
         */
        data class Finished(val reason: EndReason) : ChatState()

        /**
         * Waiting for an agent.
         */
        object AwaitingAgent : ChatState()
    }

    private val mutableStateLiveData = MutableLiveData<ChatState>()

    val stateLiveData: LiveData<ChatState> get() = mutableStateLiveData

    fun isStarted(): Boolean = chatDatastore.phase == ChatPhase.STARTED

    private companion object {
        /**
         * Only these three phases count as active. IDLE, INITIAL, MISSING_EMAIL and FINISHED all
         * make isActive return false.
         */
        private val activeStates =
            arrayOf(ChatPhase.CREATED, ChatPhase.STARTED, ChatPhase.AWAITING_AGENT)
    }

    fun isActive(): Boolean = activeStates.contains(chatDatastore.phase)

    /**
     * Clears the end reason back to NOT_FINISHED so a previous chat's reason does not linger in
     * the datastore.
     */
    fun reset() {
        chatDatastore.phase = ChatPhase.INITIAL
        chatDatastore.endReason = EndReason.NOT_FINISHED
        mutableStateLiveData.postValue(ChatState.Initial)
    }

    fun missingEmail() {
        chatDatastore.phase = ChatPhase.MISSING_EMAIL
        mutableStateLiveData.postValue(ChatState.MissingEmail)
    }

    fun created() {
        chatDatastore.phase = ChatPhase.CREATED
        mutableStateLiveData.postValue(ChatState.Created)
    }

    fun awaitingAgent() {
        chatDatastore.phase = ChatPhase.AWAITING_AGENT
        mutableStateLiveData.postValue(ChatState.AwaitingAgent)
    }

    /**
     * The agent is carried only in the posted state. The datastore keeps just the STARTED phase.
     */
    fun started(agent: UserApi) {
        chatDatastore.phase = ChatPhase.STARTED
        mutableStateLiveData.postValue(ChatState.Started(agent))
    }

    /**
     * Apart from reset, this is the only transition that writes endReason. The other transitions
     * leave the stored reason untouched.
     */
    fun finished(reason: EndReason) {
        chatDatastore.phase = ChatPhase.FINISHED
        chatDatastore.endReason = reason
        mutableStateLiveData.postValue(ChatState.Finished(reason))
    }

    fun idle() {
        chatDatastore.phase = ChatPhase.IDLE
        mutableStateLiveData.postValue(ChatState.Idle)
    }
}
