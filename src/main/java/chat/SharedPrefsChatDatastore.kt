/*
 * Stores the current chat's id, token, phase and end reason as strings in one private
 * SharedPreferences file. Enum properties are saved by constant name and rebuilt with valueOf,
 * with IDLE and NOT_FINISHED passed as defaults when nothing is stored.
 */
package chat

import android.content.Context
import com.melvinia.beacon.internal.data.extensions.getStringOrEmpty
import app.chat.session.ChatStateHolder.ChatPhase
import app.chat.session.ChatStateHolder.EndReason

internal class SharedPrefsChatDatastore(
    context: Context,
) : ChatDatastore {

    private val prefs = context.getSharedPreferences(
        CHAT_PREFS_FILENAME, Context.MODE_PRIVATE
    )

    override var chatId: String
        get() = prefs.getStringOrEmpty(KEY_CHAT_ID)
        set(value) = prefs.edit().putString(KEY_CHAT_ID, value).apply()

    override var chatToken: String
        get() = prefs.getStringOrEmpty(KEY_CHAT_TOKEN)
        set(value) = prefs.edit().putString(KEY_CHAT_TOKEN, value).apply()

    override var phase: ChatPhase
        get() = ChatPhase.valueOf(
            prefs.getStringOrEmpty(KEY_CHAT_STATE, "IDLE")
        )
        set(value) = prefs.edit().putString(KEY_CHAT_STATE, value.name).apply()

    /**
     * Reads NOT_FINISHED until a reason is stored.
     */
    override var endReason: EndReason
        get() = EndReason.valueOf(
            prefs.getStringOrEmpty(KEY_CHAT_FINISHED_REASON, EndReason.NOT_FINISHED.name)
        )
        set(value) = prefs.edit().putString(KEY_CHAT_FINISHED_REASON, value.name).apply()

    override fun clear() {
        // Unlike the setters' apply, commit writes synchronously; every key is removed, so later
        // reads fall back to their defaults.
        prefs.edit().clear().commit()
    }

    /**
     * True only when the given id equals the stored one.
     */
    override fun isChatLoaded(aChatId: String): Boolean = chatId == aChatId

    companion object {
        private const val CHAT_PREFS_FILENAME = "com.melvinia.beacon.chat_prefs"
        private const val KEY_CHAT_ID = "com.melvinia.beacon.CHAT_ID"
        private const val KEY_CHAT_TOKEN = "com.melvinia.beacon.CHAT_TOKEN"
        /**
         * Internal, unlike the other keys, so it is visible across the module.
         */
        internal const val KEY_CHAT_STATE = "com.melvinia.beacon.CHAT_STATE"
        private const val KEY_CHAT_FINISHED_REASON = "com.melvinia.beacon.FINISHED_REASON"
    }
}
