/*
 * A custom-field view that offers a field's options in a ListPopupWindow. bind stores the options
 * and appends rows to data: a leave-blank row first, then one row per option. Those rows back the
 * popup's SimpleAdapter. Picking a row binds either the empty value or the option's id, and
 * getLabelFromValue maps a stored value back to its label.
 */
package com.melvinia.beacon.internal.presentation.common.widget.customfields

import android.content.Context
import android.util.AttributeSet
import android.widget.SimpleAdapter
import androidx.appcompat.widget.ListPopupWindow
import app.beacon.attachments.BeaconStrings
import app.di.BeaconKoinComponent
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.domain.model.CustomFieldOption
import com.melvinia.beacon.internal.domain.model.emptyCustomFieldValue
import com.melvinia.beacon.ui.R
import org.koin.core.component.inject

internal class BeaconCustomFieldDropdownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BeaconCustomFieldPopupView(context, attrs, defStyleAttr), BeaconKoinComponent {

    private val stringResolver: BeaconStrings by inject()
    private val leaveBlankTitle: String = stringResolver.getDropdownLeaveBlank()
    /**
     * Each row is a map keyed by TITLE and VALUE. bindOptions only appends, so each bind call adds
     * another set of rows.
     */
    private var data: MutableList<HashMap<String, Any>> = mutableListOf()
    private var options: List<CustomFieldOption> = listOf()

    private fun bindOptions(options: List<CustomFieldOption>) {
        this.options = options
        addClearItem()
        options.forEach { option -> addItem(option) }
    }

    private fun addClearItem() {
        data.add(hashMapOf(TITLE to leaveBlankTitle, VALUE to ""))
    }

    private fun addItem(option: CustomFieldOption) {
        data.add(hashMapOf(TITLE to option.label, VALUE to option.id))
    }

    /**
     * When the field has no options, no rows are added, not even the leave-blank row.
     */
    override fun bind(customField: CustomField) {
        super.bind(customField)
        customField.options?.run {
            bindOptions(this)
        }
    }

    override fun showPicker() {
        // A fresh popup and adapter are built on every call over the current rows.
        val popUp = ListPopupWindow(context)
        val adapter = SimpleAdapter(
            context,
            data,
            R.layout.hs_beacon_view_custom_field_dropdown_item,
            arrayOf(TITLE),
            intArrayOf(R.id.customFieldDropdownItemText)
        )

        with(popUp) {
            anchorView = this@BeaconCustomFieldDropdownView
            setAdapter(adapter)
            width = resources.getDimensionPixelSize(
                R.dimen.hs_beacon_custom_field_popup_dialog_width
            )
            setOnItemClickListener { _, _, position, _ ->
                val title: String = data[position][TITLE].toString()
                // Values are stored as Any, so the option id is read back through toString.
                val value: String = data[position][VALUE].toString()

                // The match is by title, so an option whose label equals the leave-blank text also
                // binds the empty value.
                if (title == leaveBlankTitle) {
                    bindValue(emptyCustomFieldValue)
                } else {
                    bindValue(CustomFieldValue(customField.id, value))
                }

                dismiss()
            }
            show()
        }
    }

    override fun getLabelFromValue(customFieldValue: CustomFieldValue): String {
        // Compares the stored string with each option's id as text. For example, value "5" with
        // ids 4 and 5 yields the label of id 5; no match gives "".
        return options.firstOrNull { customFieldValue.value == it.id.toString() }?.label ?: ""
    }

    companion object {

        /**
         * These keys are shared by the row maps and the adapter's from array, which shows only the
         * title.
         */
        private const val TITLE = "title"
        private const val VALUE = "value"
    }
}
