/*
 * Pairs a custom field's integer id with the text value entered for it.
 */
package com.melvinia.beacon.internal.core.model

internal data class CustomFieldValue(
    val id: Int,
    val value: String
)
