/*
 * Extension helpers for the calendar code: Context getters for the CalDAV, config and events
 * helpers and the two DAOs, plus repeat-interval handling. Intervals are counts of seconds checked
 * against IcsImporter's DAY, WEEK, MONTH and YEAR. getRepetitionText turns an interval into a
 * label, and the dialog labels its choices with it, so the list and the shown text agree.
 */
package net.cynefen.caldav.utils

import android.app.Activity
import android.content.Context

import com.simplemobiletools.commons.dialogs.RadioGroupDialog
import com.simplemobiletools.commons.models.RadioItem

import net.cynefen.caldav.databases.EventsDatabase
import net.cynefen.caldav.helpers.CalDAVHelper
import net.cynefen.caldav.helpers.Config
import net.cynefen.caldav.helpers.EventsHelper
import net.cynefen.caldav.helpers.IcsImporter
import net.cynefen.caldav.interfaces.EventTypesDao
import net.cynefen.caldav.interfaces.EventsDao
import net.cynefen.lcaldav.R

/**
 * Each getter builds a new object on every call; nothing is cached here.
 */
fun Context.getCalDAVHelper(): CalDAVHelper = CalDAVHelper(this)

fun Context.getConfig(): Config = Config(this)

fun Context.getEventsDB(): EventsDao = EventsDatabase.getInstance(this).EventsDao()

fun Context.getEventTypesDB(): EventTypesDao = EventsDatabase.getInstance(this).EventTypesDao()

fun Context.getEventsHelper(): EventsHelper = EventsHelper(this)

/**
 * Downloads the CalDAV calendars again into the local database.
 */
fun Context.refreshCalDAVCalendars(ids: String, showToasts: Boolean) {
    getCalDAVHelper().refreshCalendars()
}

/**
 * Zero is excluded because 0 % n == 0 would otherwise make "no repetition" match every interval.
 */
fun Int.isXWeeklyRepetition() = this != 0 && this % IcsImporter.WEEK == 0

fun Int.isXMonthlyRepetition() = this != 0 && this % IcsImporter.MONTH == 0

fun Int.isXYearlyRepetition() = this != 0 && this % IcsImporter.YEAR == 0

/**
 * The text of a repeat interval in seconds, e.g. "Weekly" or "Every 2 weeks".
 */
fun Context.getRepetitionText(seconds: Int): String = when {
    seconds == 0 -> getString(R.string.no_repetition)
    seconds == IcsImporter.DAY -> getString(R.string.daily)
    seconds == IcsImporter.WEEK -> getString(R.string.weekly)
    seconds == IcsImporter.MONTH -> getString(R.string.monthly)
    seconds == IcsImporter.YEAR -> getString(R.string.yearly)
    // Exact single units are matched above. For multiples, the largest unit is tried first, so a
    // value that is a multiple of both YEAR and WEEK reads as years; e.g. 3 × YEAR gives the years
    // plural with quantity 3.
    seconds.isXYearlyRepetition() -> resources.getQuantityString(R.plurals.years, seconds / IcsImporter.YEAR, seconds / IcsImporter.YEAR)
    seconds.isXMonthlyRepetition() -> resources.getQuantityString(R.plurals.months, seconds / IcsImporter.MONTH, seconds / IcsImporter.MONTH)
    seconds.isXWeeklyRepetition() -> resources.getQuantityString(R.plurals.weeks, seconds / IcsImporter.WEEK, seconds / IcsImporter.WEEK)
    else -> resources.getQuantityString(R.plurals.days, seconds / IcsImporter.DAY, seconds / IcsImporter.DAY)
}

/**
 * Offers no repetition, daily, weekly, monthly and yearly; the callback gets the interval in
 * seconds.
 */
fun Activity.showEventRepeatIntervalDialog(curSeconds: Int, callback: (seconds: Int) -> Unit) {
    val seconds = arrayListOf(0, IcsImporter.DAY, IcsImporter.WEEK, IcsImporter.MONTH, IcsImporter.YEAR)
    // A custom current value, such as 3 × WEEK, is appended so the dialog can show it as the
    // checked item.
    if (!seconds.contains(curSeconds)) {
        seconds.add(curSeconds)
    }
    val items = ArrayList(seconds.map { RadioItem(it, getRepetitionText(it)) })
    RadioGroupDialog(this, items, curSeconds, R.string.repeat) {
        // Each item's id is the interval itself, so the callback receives seconds.
        callback(it as Int)
    }
}
