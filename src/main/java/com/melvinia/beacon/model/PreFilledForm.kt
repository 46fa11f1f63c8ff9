package com.melvinia.beacon.model

import kotlin.jvm.JvmOverloads

/**
 * Information to pre-fill the Contact Form.
 *
 * Default values are empty strings, an empty custom field map and an empty attachment list.
 *
 * @property name The name field.
 * @property subject The subject field.
 * @property message The message field.
 * @property customFieldValues Values of the custom fields, keyed by field id.
 * @property attachments List of attachments.
 * @property email The email field.
 */
public data class PreFilledForm @JvmOverloads constructor(
    val name: String = "",
    val subject: String = "",
    val message: String = "",
    val customFieldValues: MutableMap<Int, String> = mutableMapOf(),
    val attachments: List<String> = emptyList(),
    val email: String = ""
)

/** The form with every field empty: no pre-filled form or draft is stored. */
val EMPTY_PREFILLED_FORM = PreFilledForm()
