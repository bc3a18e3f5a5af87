package net.cynefen.caldav.utils

import android.content.Context

import net.cynefen.caldav.databases.EventsDatabase
import net.cynefen.caldav.helpers.CalDAVHelper
import net.cynefen.caldav.helpers.Config
import net.cynefen.caldav.helpers.EventsHelper
import net.cynefen.caldav.interfaces.EventTypesDao
import net.cynefen.caldav.interfaces.EventsDao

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
