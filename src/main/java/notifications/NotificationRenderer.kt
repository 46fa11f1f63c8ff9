package notifications

import android.app.Notification
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import app.beacon.attachments.ImageLoader
import com.melvinia.beacon.internal.presentation.extensions.fromHtml
import com.melvinia.beacon.internal.presentation.extensions.fromHtmlCompact

/**
 * The same id identifies one notification across show, update and cancel.
 */
interface NotificationRenderer {
    fun createAgentPerson(): Person

    /**
     * @param onPressLaunchActivityIntent The Intent to fire when the notification is tapped.
     * @param channelId The id of the channel this notification belongs to
     */
    fun createBuilder(
        onPressLaunchActivityIntent: Intent,
        channelId: String
    ): NotificationCompat.Builder

    /**
     * @param id The id used to push this notification to the user
     * @param title The notification's title
     * @param body The message content of the notification
     * @param person The person sending this message
     * @param intent The intent to send a response
     */
    fun showNotification(
        id: Int,
        builder: NotificationCompat.Builder,
        title: String,
        body: String,
        person: Person? = null,
        intent: Intent? = null
    )
    /**
     * Updates the given active notification with a new message.
     * Returns `true` if the notification was successfully updated.
     * Returns `false` if the notification could not be updated.
     *
     * @param intent The intent to send a response
     */
    fun updateActiveNotification(
        id: Int,
        active: Notification,
        builder: NotificationCompat.Builder,
        title: String? = null,
        body: String,
        person: Person,
        intent: Intent? = null
    ): Boolean

    /**
     * Cancels the notification with the given id.
     */
    fun cancelNotification(id: Int)

    /**
     * Subclasses can decorate the notification UI here.
     *
     * @param id The id used to push this notification to the user
     */
    fun decorateNotification(id: Int, builder: NotificationCompat.Builder)

    /**
     * Adds the inline reply action to the notification.
     */
    fun addReplyAction(messageReplyIntent: Intent, builder: NotificationCompat.Builder)

    /**
     * Builds a Person named agentName, using the profile image as the icon when one loads.
     */
    fun createPerson(context: Context, agentName: String, profileImageUrl: String?): Person

    object RendererDefaults {
        fun createPerson(
            renderer: NotificationRenderer,
            context: Context,
            agentName: String,
            profileImageUrl: String?
        ): Person {
            // With no URL, or a load that returns null, the person is built without an icon
            // instead of failing.
            val profileBitmap = profileImageUrl?.let { ImageLoader.downloadBitmap(context, it) }

            return with(Person.Builder()) {
                setName(agentName)
                profileBitmap?.let {
                    setIcon(IconCompat.createWithBitmap(it))
                }
                build()
            }
        }

        /**
         * A null body gives null. Otherwise the body gets the compact HTML conversion, with
         * leading and trailing whitespace trimmed.
         */
        fun toCompactText(renderer: NotificationRenderer, body: String?): CharSequence? {
            return body?.fromHtmlCompact()?.trim()
        }

        /**
         * Like toCompactText but with the full HTML conversion. Used for message bodies.
         */
        fun toText(renderer: NotificationRenderer, body: String?): CharSequence? {
            return body?.fromHtml()?.trim()
        }
    }
}
