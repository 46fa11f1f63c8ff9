/*
 * Decides back handling and whether Beacon sits beneath a conversation screen, based on the
 * activity type and datastore flags.
 */
package beacon.navigation

import app.beacon.attachments.BaseConversationActivity
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageActivity

class ActivityGate internal constructor(private val datastore: BeaconDatastore) {

    /**
     * Always calls navigateBack and returns true to report the event handled.
     */
    fun onCurrentActivity(currentActivity: BaseConversationActivity): Boolean {
        currentActivity.navigateBack()
        return true
    }

    /**
     * An activity is the root of the Beacon when there is no Beacon to show beneath it.
     */
    fun isRoot(currentActivity: BaseConversationActivity): Boolean = !shouldShowBeacon(currentActivity)

    /**
     * SendMessageActivity needs docs enabled or earlier conversations, HomeActivity never shows
     * it, and any other activity always does.
     */
    fun shouldShowBeacon(currentActivity: BaseConversationActivity): Boolean = when (currentActivity) {
        is SendMessageActivity -> datastore.docsEnabled || datastore.hasPreviousConversations
        is HomeActivity -> false
        else -> true
    }
}
