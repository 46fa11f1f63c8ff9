/*
 * Decides whether the current user is identified as a customer, calling the API only when an email
 * is set and the datastore still asks for identification, and records the outcome in
 * shouldIdentifyCustomer.
 */
package app.config

import beacon.api.ApiClient
import com.melvinia.beacon.BeaconDatastore
import timber.log.Timber

internal class IdentifyCustomerUseCase(
    private val datastore: BeaconDatastore,
    private val apiClient: ApiClient,
) {

    sealed class IdentifyResult {
        object Identified : IdentifyResult()
        object NotIdentified : IdentifyResult()
        object Error : IdentifyResult()
    }

    suspend fun identify(): IdentifyResult {
        if (!datastore.userHasEmail()) {
            return IdentifyResult.NotIdentified
        }

        if (!datastore.shouldIdentifyCustomer) {
            return IdentifyResult.Identified
        }

        val beaconUser = datastore.beaconUser
        // A RuntimeException from the API call or from customerExists returns Error and leaves
        // shouldIdentifyCustomer unchanged, so the lookup is tried again on the next call.
        try {
            val customerStatus = apiClient.identifyCustomer(beaconUser)
            try {
                val customerExists = customerStatus.customerExists()
                // Cleared only once the customer is found; a missing customer keeps it set for
                // another attempt.
                datastore.shouldIdentifyCustomer = !customerExists

                return if (customerExists) {
                    IdentifyResult.Identified
                } else {
                    IdentifyResult.NotIdentified
                }
            } catch (e: RuntimeException) {
                Timber.d(e, "Error updating Identify Customer")
                return IdentifyResult.Error
            }
        } catch (e: RuntimeException) {
            Timber.d(e, "Error updating Identify Customer")
            return IdentifyResult.Error
        }
    }
}
