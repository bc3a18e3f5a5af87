/*
 * Offers three ways to limit a repetition and returns the result as one long through the callback.
 * The list first marks the current kind; a date or count choice opens a second dialog.
 */
package net.cynefen.caldav.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.text.InputType
import android.widget.EditText

import net.cynefen.caldav.helpers.Formatter
import net.cynefen.lcaldav.R

/**
 * Picks how long an event repeats: forever (0), until a date (that day's last second, not before
 * the start) or a number of times (minus the count).
 */
class RepeatLimitTypePickerDialog(val activity: Activity, val repeatLimit: Long, val startTS: Long, val callback: (repeatLimit: Long) -> Unit) {
    init {
        val choices = arrayOf(activity.getString(R.string.forever), activity.getString(R.string.repeat_till), activity.getString(R.string.times))
        // The sign picks the kind: 0 is forever, above 0 a date, below 0 a count.
        val checked = if (repeatLimit == 0L) 0 else if (repeatLimit > 0) 1 else 2
        AlertDialog.Builder(activity).setSingleChoiceItems(choices, checked) { dialog, which ->
            dialog.dismiss()
            when (which) {
                0 -> callback(0L)
                1 -> pickDate()
                else -> pickCount()
            }
        }.create().show()
    }

    private fun pickDate() {
        // The picker opens on the current end date, or on the event's start if there is none.
        val start = Formatter.getDateTimeFromTS(if (repeatLimit > 0) repeatLimit else startTS)
        DatePickerDialog(activity, { _, year, month, day ->
            val end = start.withDate(year, month + 1, day).withTime(23, 59, 59, 0)
            // The picker's month counts from 0, which the plus one adjusts. A day before the start
            // is raised to startTS.
            callback(Math.max(Formatter.seconds(end), startTS))
        }, start.year, start.monthOfYear - 1, start.dayOfMonth).show()
    }

    private fun pickCount() {
        val input = EditText(activity)
        input.inputType = InputType.TYPE_CLASS_NUMBER
        // Prefills the current count, for example 3 for a repeatLimit of -3, or 1 otherwise.
        input.setText(if (repeatLimit < 0) (-repeatLimit).toString() else "1")
        AlertDialog.Builder(activity).setTitle(R.string.times).setView(input).setPositiveButton(R.string.ok) { dialog, _ ->
            dialog.dismiss()
            val count = input.text.toString().toLongOrNull() ?: 0L
            // Empty or non-numeric input counts as 0, and 0 or less is returned as 0, which means
            // forever. An input of 4 becomes -4.
            callback(if (count > 0) -count else 0L)
        }.create().show()
    }
}
