package com.melvinia.beacon.internal.domain.model

import com.melvinia.beacon.internal.core.model.CustomFieldValue

/**
 * The value of a custom field nothing was entered or picked in; it is never sent.
 */
internal val emptyCustomFieldValue = CustomFieldValue(0, "")
