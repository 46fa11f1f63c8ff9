/*
 * Declares the closed set of inputs the chat screen reacts to: creation, user clicks and typed
 * text, stored events read from the database, and chat state updates. Because the class is sealed,
 * a when expression over it must list every subtype, so adding an event means updating every such
 * when.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import android.net.Uri
import app.chat.events.ChatMediaUi
import app.chat.session.ChatStateHolder.ChatState
import com.melvinia.beacon.internal.data.local.db.ChatEventDao.EventFull

internal sealed class ChatEvent {

    /**
     * Carries the chat's stored events, as the database gives them.
     */
    data class ChatEventsReceived(val events: List<EventFull>) : ChatEvent()
    object RatingFinished : ChatEvent()
    data class ChatStateUpdateReceived(val update: ChatState) : ChatEvent()
    object EndChatConfirmed : ChatEvent()
    /**
     * The same click type covers both origins, and the Boolean tells them apart, so two instances
     * are equal only when the flag matches.
     */
    data class ExitChatClick(val fromBack: Boolean) : ChatEvent()
    object MinimizeChatClick : ChatEvent()
    data class OnCreate(val chatEnded: Boolean) : ChatEvent()
    data class OpenAttachment(val attachment: ChatMediaUi) : ChatEvent()
    object AttachmentButtonClick : ChatEvent()
    /**
     * Both resend events carry only a String id, so two of them compare equal whenever the ids
     * match.
     */
    data class ResendFailedAttachment(val id: String) : ChatEvent()
    data class ResendFailedMessage(val id: String) : ChatEvent()
    data class SaveEmail(val email: String) : ChatEvent()
    data class SendMessage(val message: String) : ChatEvent()
    data class SendSelectedAttachment(val fileUri: Uri) : ChatEvent()
    object TypingStarted : ChatEvent()
    object TypingStopped : ChatEvent()
}
