/*
 * Sets the datastore's installId on every outgoing request under the device-id header, replacing
 * any value already there. installId is read again for each request, so a change takes effect on
 * the next call.
 */
package app.http

import com.melvinia.beacon.BeaconDatastore
import okhttp3.Interceptor
import okhttp3.Response

internal class DeviceIdInterceptor(private val beaconDatastore: BeaconDatastore) : Interceptor {

  companion object {
    const val HEADER_DEVICE_ID = "Beacon-Device-ID"
  }

  override fun intercept(chain: Interceptor.Chain): Response {
    return chain.proceed(
            chain
                    .request()
                    .newBuilder()
                    .header(HEADER_DEVICE_ID, beaconDatastore.installId)
                    .build())
  }
}
