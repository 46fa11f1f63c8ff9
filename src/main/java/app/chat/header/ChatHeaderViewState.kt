/*
 * Holds what the chat header shows (phase, title, subtitle, agents and assigned agent) and is
 * Parcelable by hand. writeToParcel and createFromParcel must handle the five fields in the same
 * order, with the phase stored by its enum name.
 */
package app.chat.header

import android.os.Parcel
import android.os.Parcelable
import app.chat.events.AuthorUi
import app.empty.AgentsUi

internal data class ChatHeaderViewState(
    val phase: ConversationPhase,
    val title: String = "",
    val subtitle1: String = "",
    val agents: AgentsUi? = null,
    val assignedAgent: AuthorUi? = null
) : Parcelable {

    val assignedAgentName: String
        get() {
            return assignedAgent?.displayName ?: ""
        }

    /**
     * True only when the title is empty while both agents and an assigned agent are present; an
     * empty title with either one missing is not invalid.
     */
    val isInvalid: Boolean
        get() {
            return title.isEmpty() && agents != null && assignedAgent != null
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(phase.name)
        parcel.writeString(title)
        parcel.writeString(subtitle1)
        parcel.writeSerializable(agents)
        parcel.writeSerializable(assignedAgent)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatHeaderViewState> {
        /**
         * valueOf throws if the stored name matches no ConversationPhase.
         */
        override fun createFromParcel(parcel: Parcel): ChatHeaderViewState {
            return ChatHeaderViewState(
                ConversationPhase.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readSerializable() as AgentsUi?,
                parcel.readSerializable() as AuthorUi?
            )
        }

        override fun newArray(size: Int): Array<ChatHeaderViewState?> {
            return arrayOfNulls(size)
        }
    }
}
