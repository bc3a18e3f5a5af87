/*
 * Stand-in for com.simplemobiletools.commons.dialogs.RadioGroupDialog of Simple-Commons (served
 * only on JitPack): a single-choice dialog; picking an item closes it and calls back with the
 * item's value.
 */
package com.simplemobiletools.commons.dialogs

import android.app.Activity
import android.app.AlertDialog

import com.simplemobiletools.commons.models.RadioItem

class RadioGroupDialog(val activity: Activity, val items: ArrayList<RadioItem>, val checkedItemId: Int = -1, val titleId: Int = 0,
                       showOKButton: Boolean = false, val cancelCallback: (() -> Unit)? = null, val callback: (newValue: Any) -> Unit) {
    val dialog: AlertDialog

    init {
        val builder = AlertDialog.Builder(activity)
        if (titleId != 0) {
            builder.setTitle(titleId)
        }
        dialog = builder.setSingleChoiceItems(items.map { it.title }.toTypedArray(), items.indexOfFirst { it.id == checkedItemId }) { dialog, which ->
            dialog.dismiss()
            callback(items[which].value)
        }.setOnCancelListener { cancelCallback?.invoke() }.create()
        dialog.show()
    }
}
