package net.cynefen.caldav.entity;

/**
 * A calendar on the CalDAV server, as listed by CalDAVHelper.getCalDAVCalendars.
 */
public class CalDAVCalendar {
}
