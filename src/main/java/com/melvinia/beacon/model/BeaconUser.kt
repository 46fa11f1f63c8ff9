package com.melvinia.beacon.model

/**
 * The identified customer as the datastore holds it; sent to the API to identify the customer.
 */
internal data class BeaconUser(
    val email: String,
    val name: String?,
    val company: String?,
    val jobTitle: String?,
    val avatar: String?,
    val userAttributes: Map<String, String>
)
