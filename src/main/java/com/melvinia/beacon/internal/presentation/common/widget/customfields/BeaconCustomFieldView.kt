package com.melvinia.beacon.internal.presentation.common.widget.customfields

import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.CustomField

/**
 * Implementations are also FrameLayouts, which the form adds as its child views.
 */
internal interface BeaconCustomFieldView {

    var dataValueChangedListener: ((CustomField, CustomFieldValue) -> Unit)?

    fun bind(field: CustomField)
    fun showError()
    fun bindValue(customFieldValue: CustomFieldValue)
    fun getFieldAndValuePair(): Pair<CustomField, CustomFieldValue>
}
