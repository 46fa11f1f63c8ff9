/*
 * Answers two questions for a host's push service: whether a message's data belongs to Beacon,
 * and, in process, whether the SDK's PushEventProcessor handled it, after KoinModules.start has
 * run with the application context.
 */
package com.melvinia.beacon.ui

import android.content.Context
import app.di.BeaconKoinComponent
import app.di.KoinModules
import app.push.PushEventProcessor
import com.melvinia.beacon.internal.domain.model.BeaconNotification
import org.koin.core.component.get

/**
 * Recognises a Beacon push and hands its data to the SDK's push router.
 */
class BeaconPushNotificationsProcessor : BeaconKoinComponent {

  fun process(context: Context, data: Map<String, String>): Boolean {
    KoinModules.start(context.applicationContext)
    return get<PushEventProcessor>().handlePush(data)
  }

  companion object {
    @JvmStatic
    fun isBeaconNotification(data: Map<String, String>?): Boolean =
      BeaconNotification.isBeaconNotification(data)
  }
}
