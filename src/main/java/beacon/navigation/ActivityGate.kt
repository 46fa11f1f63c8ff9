package beacon.navigation

import app.beacon.attachments.BaseConversationActivity
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageActivity

class ActivityGate(private val datastore: BeaconDatastore) {

    fun onCurrentActivity(currentActivity: BaseConversationActivity): Boolean {
        currentActivity.navigateBack()
        return true
    }

    /**
     * SendMessageActivity shows the beacon only when docs are enabled or earlier conversations
     * exist; HomeActivity never does; every other activity always does.
     */
    fun shouldShowBeacon(currentActivity: BaseConversationActivity): Boolean = when (currentActivity) {
        is SendMessageActivity -> datastore.docsEnabled || datastore.hasPreviousConversations
        is HomeActivity -> false
        else -> true
    }
}
