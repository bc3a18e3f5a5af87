/*
 * Stand-in for the Context extensions of Simple-Commons (com.simplemobiletools.commons, served only
 * on JitPack): only the ones the project calls. Texts come from the calendar part's resources.
 */
package com.simplemobiletools.commons.extensions

import android.content.Context
import android.widget.Toast

import net.cynefen.lcaldav.R

fun Context.toast(id: Int, length: Int = Toast.LENGTH_SHORT) {
    toast(getString(id), length)
}

/**
 * Shows the toast on the main thread, from any thread.
 */
fun Context.toast(msg: String, length: Int = Toast.LENGTH_SHORT) {
    android.os.Handler(android.os.Looper.getMainLooper()).post { Toast.makeText(applicationContext, msg, length).show() }
}

fun Context.showErrorToast(exception: Exception, length: Int = Toast.LENGTH_LONG) {
    toast("Error: " + exception.toString(), length)
}

/**
 * The theme of the date and time picker dialogs: the device's default alert theme.
 */
fun Context.getDialogTheme(): Int = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert

/**
 * A reminder's text: -1 none, 0 at the start, otherwise the minutes, hours or days before.
 */
fun Context.getFormattedMinutes(minutes: Int, showBefore: Boolean = true): String {
    return when {
        minutes == -1 -> getString(R.string.no_reminder)
        minutes == 0 -> getString(R.string.at_start)
        minutes % 1440 == 0 -> resources.getQuantityString(R.plurals.days, minutes / 1440, minutes / 1440)
        minutes % 60 == 0 -> resources.getQuantityString(R.plurals.hours, minutes / 60, minutes / 60)
        else -> resources.getQuantityString(R.plurals.minutes, minutes, minutes)
    }.let { if (showBefore && minutes > 0) getString(R.string.before, it) else it }
}

/**
 * The short names of the days in a weekday bitmask (Monday = 1 .. Sunday = 64), e.g. "Mon, Wed".
 */
fun Context.getSelectedDaysString(bitMask: Int): String {
    val dayNames = resources.getStringArray(R.array.week_day_letters)
    return (0..6).filter { bitMask and (1 shl it) != 0 }.joinToString(", ") { dayNames[it] }
}
