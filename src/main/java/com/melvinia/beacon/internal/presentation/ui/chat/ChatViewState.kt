/*
 * Holds the chat screen's UI state as an immutable data class and writes it to an Android Parcel
 * and rebuilds it by hand. writeToParcel and the CREATOR's createFromParcel must stay in the same
 * order: the state name as a string, each list as a count followed by its serialized items, the
 * nullable assigned agent, four booleans as ints, and last the end reason as a nested Parcelable.
 * Each ChatEndedReason subtype has its own CREATOR, so readParcelable can rebuild the right
 * subtype. hasChatEnded is not parcelled and is derived again from the restored reason.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import android.os.Parcel
import android.os.Parcelable
import app.chat.events.AuthorUi
import app.chat.events.ChatEvent
import app.error.SdkError
import chat.ChatState

internal data class ChatViewState(
    val chatViewStateUpdate: ChatState,
    val events: List<ChatEvent> = emptyList(),
    val agents: List<AuthorUi> = emptyList(),
    val assignedAgent: AuthorUi? = null,
    val enableAttachments: Boolean = false,
    val isCreatingChat: Boolean = false,
    val emailRequired: Boolean = false,
    val isRatingChat: Boolean = false,
    val chatEndedReason: ChatEndedReason? = null,
) : Parcelable {

    /**
     * Each subtype writes only its own fields. writeParcelable records the concrete class, so the
     * matching CREATOR is picked when the parcel is read back.
     */
    sealed class ChatEndedReason : Parcelable {
        data class UnrecoverableError(override val exception: Throwable) : ChatEndedReason(), SdkError {

            override fun writeToParcel(dest: Parcel, flags: Int) {
                // Throwable is Serializable, so the whole exception object goes through Java
                // serialization rather than Parcelable.
                dest.writeSerializable(exception)
            }

            override fun describeContents(): Int = 0

            companion object {
                @JvmField
                @Suppress("unused")
                val CREATOR = object : Parcelable.Creator<UnrecoverableError> {
                    override fun createFromParcel(parcel: Parcel): UnrecoverableError {
                        // The cast assumes the slot holds the Throwable written above. The value
                        // is non-null because the constructor parameter is non-null.
                        val throwable = parcel.readSerializable() as Throwable
                        return UnrecoverableError(throwable)
                    }

                    override fun newArray(size: Int): Array<UnrecoverableError?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        data class UserClosedChatNotInProgress(
            val fromBack: Boolean,
        ) : ChatEndedReason() {

            override fun writeToParcel(dest: Parcel, flags: Int) {
                // The boolean is stored as 1 or 0. The reader treats any nonzero int as true.
                dest.writeInt(if (fromBack) 1 else 0)
            }

            override fun describeContents(): Int = 0

            companion object {
                @JvmField
                @Suppress("unused")
                val CREATOR = object : Parcelable.Creator<UserClosedChatNotInProgress> {
                    override fun createFromParcel(parcel: Parcel): UserClosedChatNotInProgress {
                        val fromBack = parcel.readInt() != 0
                        return UserClosedChatNotInProgress(fromBack)
                    }

                    override fun newArray(size: Int): Array<UserClosedChatNotInProgress?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        data class Default(
            val showEmailTranscriptMessage: Boolean,
            val showViewConversationButton: Boolean,
        ) : ChatEndedReason() {

            override fun writeToParcel(dest: Parcel, flags: Int) {
                // This order must match the reads at the matching lines in createFromParcel.
                // Swapping one side would silently swap the two flags.
                dest.writeInt(if (showEmailTranscriptMessage) 1 else 0)
                dest.writeInt(if (showViewConversationButton) 1 else 0)
            }

            override fun describeContents(): Int = 0

            companion object {
                @JvmField
                @Suppress("unused")
                val CREATOR = object : Parcelable.Creator<Default> {
                    override fun createFromParcel(parcel: Parcel): Default {
                        val showEmailTranscriptMessage = parcel.readInt() != 0
                        val showViewConversationButton = parcel.readInt() != 0
                        return Default(showEmailTranscriptMessage, showViewConversationButton)
                    }

                    override fun newArray(size: Int): Array<Default?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        object Dismissed : ChatEndedReason() {
            override fun writeToParcel(dest: Parcel, flags: Int) {
                // A placeholder int is written so the payload is not empty. createFromParcel must
                // read it back so that later reads from the same Parcel stay aligned.
                dest.writeInt(1)
            }

            override fun describeContents(): Int = 0

            @JvmField
            @Suppress("unused")
            val CREATOR = object : Parcelable.Creator<Dismissed> {
                override fun createFromParcel(parcel: Parcel): Dismissed {
                    // Reads back the value written by writeToParcel
                    parcel.readInt()
                    // Returns the singleton rather than a new instance, so identity checks against
                    // Dismissed still hold after restore.
                    return Dismissed
                }

                override fun newArray(size: Int): Array<Dismissed?> {
                    return arrayOfNulls(size)
                }
            }
        }

        object ConversationClosed : ChatEndedReason() {
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(1)
            }

            override fun describeContents(): Int = 0

            @JvmField
            @Suppress("unused")
            val CREATOR = object : Parcelable.Creator<ConversationClosed> {
                override fun createFromParcel(parcel: Parcel): ConversationClosed {
                    // Consumes the placeholder int written by writeToParcel before returning the
                    // singleton.
                    parcel.readInt()
                    return ConversationClosed
                }

                override fun newArray(size: Int): Array<ConversationClosed?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Evaluated once when the object is built, including by copy(). It is true exactly when any
     * end reason is set.
     */
    val hasChatEnded: Boolean = chatEndedReason != null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The enum is stored by name. Renaming a ChatState constant makes enumValueOf throw when
        // an older parcel is restored.
        dest.writeString(chatViewStateUpdate.name)

        // The count is written first so the reader knows how many serialized items follow. An
        // empty list writes only 0.
        dest.writeInt(events.size)
        events.forEach { dest.writeSerializable(it) }

        dest.writeInt(agents.size)
        agents.forEach { dest.writeSerializable(it) }

        // writeSerializable accepts null. The reader gets null back at the assignedAgent read.
        dest.writeSerializable(assignedAgent)

        dest.writeInt(if (enableAttachments) 1 else 0)
        dest.writeInt(if (isCreatingChat) 1 else 0)
        dest.writeInt(if (emailRequired) 1 else 0)
        dest.writeInt(if (isRatingChat) 1 else 0)

        // Writes the subtype's class name and then its fields, or a null marker when the chat has
        // not ended.
        dest.writeParcelable(chatEndedReason, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<ChatViewState> {
            override fun createFromParcel(parcel: Parcel): ChatViewState {
                // The !! fails if no string was written. enumValueOf throws if the name matches no
                // ChatState constant.
                val chatState = enumValueOf<ChatState>(parcel.readString()!!)
                val eventsSize = parcel.readInt()
                val events = mutableListOf<ChatEvent>()
                // For example, if eventsSize is 3, three serialized objects are read in the order
                // they were written.
                repeat(eventsSize) {
                    events += parcel.readSerializable() as ChatEvent
                }
                val agentsSize = parcel.readInt()
                val agents = mutableListOf<AuthorUi>()
                repeat(agentsSize) {
                    agents += parcel.readSerializable() as AuthorUi
                }

                val assignedAgent = parcel.readSerializable() as AuthorUi?

                val enableAttachments = parcel.readInt() != 0
                val isCreatingChat = parcel.readInt() != 0
                val emailRequired = parcel.readInt() != 0
                val isRatingChat = parcel.readInt() != 0

                // The loader of ChatViewState is used to find the nested subtype class and its
                // CREATOR.
                val chatEndedReason: ChatEndedReason? =
                    parcel.readParcelable(ChatViewState::class.java.classLoader)

                return ChatViewState(
                    chatState,
                    events,
                    agents,
                    assignedAgent,
                    enableAttachments,
                    isCreatingChat,
                    emailRequired,
                    isRatingChat,
                    chatEndedReason
                )
            }

            override fun newArray(size: Int): Array<ChatViewState?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Every initial() call returns this one instance. All other fields keep their defaults, so
         * chatEndedReason is null and hasChatEnded is false.
         */
        private val INITIAL = ChatViewState(
            chatViewStateUpdate = ChatState.INITIAL,
        )

        fun initial(): ChatViewState = INITIAL
    }
}
