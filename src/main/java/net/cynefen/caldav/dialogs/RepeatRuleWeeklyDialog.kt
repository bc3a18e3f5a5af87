/*
 * Shows the weekday names as checkboxes seeded from the current mask and returns the new mask when
 * OK is pressed.
 */
package net.cynefen.caldav.dialogs

import android.app.Activity
import android.app.AlertDialog

import net.cynefen.lcaldav.R

/**
 * Picks the weekdays of a weekly repetition; the callback gets the bitmask (Monday = 1 .. Sunday =
 * 64).
 */
class RepeatRuleWeeklyDialog(val activity: Activity, curRepeatRule: Int, val callback: (repeatRule: Int) -> Unit) {
    init {
        val days = activity.resources.getStringArray(R.array.week_days)
        // Entry i is checked when bit i is set: 5 checks the first and third days.
        val checked = BooleanArray(7) { curRepeatRule and (1 shl it) != 0 }
        AlertDialog.Builder(activity).setMultiChoiceItems(days, checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
                // Checking the first and third days returns 1 + 4 = 5.
                callback((0..6).filter { checked[it] }.sumOf { 1 shl it })
            }.create().show()
    }
}
