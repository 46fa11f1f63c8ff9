/*
 * A custom-field view whose picker is a DatePickerDialog that opens on today's date. Choosing a
 * date formats it as zero-padded year, month and day through a string resource and binds the
 * result to the current field. A neutral discard button binds the empty value instead. Strings and
 * the clock come from Koin injection.
 */
package com.melvinia.beacon.internal.presentation.common.widget.customfields

import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.widget.DatePicker
import app.beacon.attachments.BeaconStrings
import app.di.BeaconKoinComponent
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.core.util.DeviceTime
import com.melvinia.beacon.internal.domain.model.emptyCustomFieldValue
import com.melvinia.beacon.ui.R
import java.text.DecimalFormat
import org.koin.core.component.inject

internal class BeaconCustomFieldDateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BeaconCustomFieldPopupView(context, attrs, defStyleAttr), BeaconKoinComponent {

    private val stringResolver: BeaconStrings by inject()
    private val deviceTime: DeviceTime by inject()
    private lateinit var datePickerDialog: DatePickerDialog

    private val onDateSet =
        OnDateSetListener { _: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
            val format = DecimalFormat("00")
            val date = resources.getString(R.string.hs_beacon_custom_field_date)
                .format(
                    format.format(year.toLong()),
                    format.format(monthOfYear + 1.toLong()),
                    format.format(dayOfMonth.toLong())
                )
            bindValue(CustomFieldValue(customField.id, date))
        }

    override fun showPicker() {
        val today = deviceTime.now
        // A new dialog is built on each call and replaces the previous one in the lateinit field.
        datePickerDialog = DatePickerDialog(
            context,
            R.style.hs_beacon_Theme_DatePickerDialogTheme,
            onDateSet,
            today.year,
            today.monthValue - 1, // DatePickerDialog expects a zero-based month
            today.dayOfMonth
        )
        datePickerDialog.setButton(
            DialogInterface.BUTTON_NEUTRAL,
            stringResolver.getDiscard(),
            onDiscardClick
        )
        datePickerDialog.show()
    }

    /**
     * Initialized during construction, so it is already set before showPicker can run.
     */
    private val onDiscardClick = DialogInterface.OnClickListener { _, _ ->
        bindValue(emptyCustomFieldValue)
    }
}
