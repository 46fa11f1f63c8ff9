/*
 * Receives Firebase Cloud Messaging callbacks for Beacon. onCreate builds the notification
 * processor. onMessageReceived logs the data payload when Beacon logging is on, then hands
 * recognised payloads to that processor along with the application context. onNewToken passes each
 * refreshed token on to Beacon.
 */
package com.melvinia.beacon.internal.presentation.push.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.ui.BeaconPushNotificationsProcessor
import timber.log.Timber

internal class BeaconFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Assigned only in onCreate, so onMessageReceived depends on onCreate having run first.
     */
    lateinit var processor: BeaconPushNotificationsProcessor

    override fun onCreate() {
        super.onCreate()
        processor = BeaconPushNotificationsProcessor()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        if (Beacon.logsEnabled()) Timber.i("Push Payload: ${remoteMessage.data}")

        // Only payloads the processor recognises as Beacon's are processed; any other push
        // reaching this service is dropped.
        if (BeaconPushNotificationsProcessor.isBeaconNotification(data)) {
            processor.process(applicationContext, data)
        }
    }

    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)
        Beacon.setFirebaseCloudMessagingToken(refreshedToken)
    }
}
