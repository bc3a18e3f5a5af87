/*
 * Turns iCalendar text into Event objects and one Event back into VCALENDAR text. parse first
 * unfolds continuation lines, then walks them in order. Outside a VEVENT only METHOD is read;
 * inside one each property sets a field and VALARM lines go to the reminder. END:VEVENT finishes
 * the event by attaching the collected ATTENDEE lines and decoding the saved RRULE. exportEvents
 * runs the other way, passing every line through line() for CRLF endings and folding. repeatRule
 * and applyRepeatRule, escape and unescape, and the trigger writer and triggerMinutes are pairs,
 * so a change to one side needs the same change to the other.
 */
package net.cynefen.caldav.helpers;

import android.content.Context;
import android.provider.CalendarContract;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.caldav.databases.EventsDatabase;
import net.cynefen.caldav.entity.Event;
import net.cynefen.caldav.interfaces.EventsDao;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads iCalendar (RFC 5545) text into events and writes events as iCalendar text. The event's
 * importId is the name of its resource on the CalDAV server when given, the UID otherwise, and
 * uid the UID; ORGANIZER and ATTENDEE lines are kept as written; RRULE gives the repetition
 * (interval in seconds, weekday bitmask Monday = 1 .. Sunday = 64, monthly/yearly rule 1 same
 * day, 2 last weekday, 3 last day, 4 xth weekday), VALARM the reminder and TRANSP the
 * availability.
 */
public class IcsImporter {
    /**
     * These are the units of repeatInterval in seconds, and a repeat is unit times INTERVAL.
     * repeatRule tests YEAR, then MONTH, then WEEK, so a value divisible by more than one of them
     * is written as the first that divides it.
     */
    public static final int DAY = 86400;
    public static final int WEEK = 604800;
    public static final int MONTH = 2592001;
    public static final int YEAR = 31536000;
    /**
     * Index i is both bit i of the weekly repeatRule mask and Joda's day-of-week minus one, so
     * Monday = 1 gives MO.
     */
    private static final String[] WEEKDAYS = {"MO", "TU", "WE", "TH", "FR", "SA", "SU"};
    /**
     * Prints in UTC; parsing needs the literal trailing Z and throws IllegalArgumentException on a
     * value without it.
     */
    private static final DateTimeFormatter UTC_FORMAT = DateTimeFormat.forPattern("yyyyMMdd'T'HHmmss'Z'").withZoneUTC();
    /**
     * Has no zone of its own, so it uses the device's default zone unless a caller adds withZone.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("yyyyMMdd");

    private final Context context;

    public IcsImporter(Context context) {
        this.context = context;
    }

    /**
     * Stores the stream's events for the account under the resource's name; an event whose
     * importId is stored already replaces it. Returns the number stored.
     */
    public int importStringEvents(InputStream stream, int accountId, String resource) throws IOException {
        EventsDao eventsDB = EventsDatabase.getInstance(context).EventsDao();
        // The whole stream is parsed before the first write, so a read error stores nothing.
        List<Event> events = parse(stream, accountId, resource);
        for (Event event : events) {
            // Reusing the stored row's id makes the REPLACE insert overwrite that row instead of
            // adding a second one with the same importId.
            Event stored = eventsDB.getEventWithImportId(event.importId);
            if (stored != null) {
                event.id = stored.id;
            }
            event.id = eventsDB.insertOrUpdate(event);
        }
        return events.size();
    }

    /**
     * The stream's first event, or null if it holds none; resource is its name on the server, or
     * null.
     */
    public Event importStringReturnEvents(InputStream stream, int accountId, String resource) throws IOException {
        // Parses only and writes nothing to the database, so the caller decides whether to store
        // the event.
        List<Event> events = parse(stream, accountId, resource);
        return events.isEmpty() ? null : events.get(0);
    }

    /**
     * The address after "MAILTO:" in an ATTENDEE or ORGANIZER line, "" if there is none.
     */
    public String getAttendeeEmail(String line) {
        // lastIndexOf finds the last MAILTO:, so one inside an earlier parameter does not win. The
        // search runs on an upper-cased copy so mailto: matches too, and the substring is cut from
        // the original line to keep the address's case.
        int index = line.toUpperCase(Locale.ROOT).lastIndexOf("MAILTO:");
        return index < 0 ? "" : line.substring(index + "MAILTO:".length()).trim();
    }

    /**
     * Builds a VCALENDAR with exactly one VEVENT; optional properties are left out when their
     * field is null or empty.
     */
    public String exportEvents(Event event) {
        StringBuilder ics = new StringBuilder();
        line(ics, "BEGIN:VCALENDAR");
        line(ics, "VERSION:2.0");
        line(ics, "PRODID:-//VMAIL//Calendar//EN");
        if (event.method != null && !event.method.isEmpty()) {
            line(ics, "METHOD:" + event.method);
        }
        line(ics, "BEGIN:VEVENT");
        // An event without its own UID falls back to importId, which for an event read without a
        // resource name is the UID anyway.
        line(ics, "UID:" + (event.uid.isEmpty() ? event.importId : event.uid));
        // DTSTAMP is the time of export, not of the event's last change.
        line(ics, "DTSTAMP:" + UTC_FORMAT.print(System.currentTimeMillis()));
        // lastUpdated holds milliseconds, as parse stores them; 0 means unknown and writes no
        // LAST-MODIFIED.
        if (event.lastUpdated > 0) {
            line(ics, "LAST-MODIFIED:" + UTC_FORMAT.print(event.lastUpdated));
        }
        // Flag bit 1 marks an all-day event, and parseTime sets it for date values. Its days are
        // printed in the event's zone, while timed values are written in UTC so no TZID is needed.
        if ((event.flags & 1) != 0) {
            DateTimeZone zone = DateTimeZone.forID(event.getTimeZoneString());
            line(ics, "DTSTART;VALUE=DATE:" + DATE_FORMAT.withZone(zone).print(event.startTS * 1000L));
            line(ics, "DTEND;VALUE=DATE:" + DATE_FORMAT.withZone(zone).print(event.endTS * 1000L));
        } else {
            line(ics, "DTSTART:" + UTC_FORMAT.print(event.startTS * 1000L));
            line(ics, "DTEND:" + UTC_FORMAT.print(event.endTS * 1000L));
        }
        line(ics, "SUMMARY:" + escape(event.title));
        if (event.location != null && !event.location.isEmpty()) {
            line(ics, "LOCATION:" + escape(event.location));
        }
        if (event.description != null && !event.description.isEmpty()) {
            line(ics, "DESCRIPTION:" + escape(event.description));
        }
        // ORGANIZER and ATTENDEE lines are written verbatim, parameters included, because parse
        // keeps them as whole lines.
        if (event.organizer != null && !event.organizer.trim().isEmpty()) {
            line(ics, event.organizer.trim());
        }
        if (event.attendees != null) {
            // parse joins attendee lines with CRLF, so splitting on CRLF gives them back one per
            // line.
            for (String attendee : event.attendees.split("\r\n")) {
                if (!attendee.trim().isEmpty()) {
                    line(ics, attendee.trim());
                }
            }
        }
        line(ics, "TRANSP:" + (event.availability == CalendarContract.Events.AVAILABILITY_FREE ? "TRANSPARENT" : "OPAQUE"));
        String rule = repeatRule(event);
        if (rule != null) {
            line(ics, "RRULE:" + rule);
        }
        // -1 means no reminder. The trigger is a negative duration so triggerMinutes reads the
        // same number back: 10 is written as -PT10M and read as 10.
        if (event.reminderMinutes != -1) {
            line(ics, "BEGIN:VALARM");
            line(ics, "ACTION:" + (event.reminderType == 1 ? "EMAIL" : "DISPLAY"));
            line(ics, "TRIGGER:-PT" + event.reminderMinutes + "M");
            line(ics, "DESCRIPTION:" + escape(event.title));
            line(ics, "END:VALARM");
        }
        line(ics, "END:VEVENT");
        line(ics, "END:VCALENDAR");
        return ics.toString();
    }

    private List<Event> parse(InputStream stream, int accountId, String resource) throws IOException {
        List<String> lines = new ArrayList<>();
        // Closing the reader also closes the given stream.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Unfolding: a line starting with a space or tab continues the previous one and is
                // appended without that first character, so DESCRIPTION:ab followed by " cd"
                // becomes DESCRIPTION:abcd. A continuation with nothing before it is kept as a
                // line of its own, and blank lines are dropped.
                if ((line.startsWith(" ") || line.startsWith("\t")) && !lines.isEmpty()) {
                    lines.set(lines.size() - 1, lines.get(lines.size() - 1) + line.substring(1));
                } else if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        }
        String source = "";
        // source is the email of the account whose id matches. If several match the last one wins,
        // and with no match it stays empty.
        for (Account account : AccountManager.getInstance(context).getAllAccounts()) {
            if (account.getId() == accountId) {
                source = account.getEmail();
            }
        }
        List<Event> events = new ArrayList<>();
        String method = "";
        Event event = null;
        String rrule = null;
        boolean inAlarm = false;
        StringBuilder attendees = new StringBuilder();
        for (String line : lines) {
            int colon = valueStart(line);
            // Without a colon the whole line is the head and the value is empty. The name is the
            // head up to the first ';', upper-cased so property names match in any case.
            String head = colon < 0 ? line : line.substring(0, colon);
            String value = colon < 0 ? "" : line.substring(colon + 1);
            String name = head.split(";")[0].toUpperCase(Locale.ROOT);
            // A METHOD seen outside a VEVENT is copied into every event that begins after it.
            if (name.equals("METHOD") && event == null) {
                method = value.trim();
            } else if (name.equals("BEGIN") && value.equalsIgnoreCase("VEVENT")) {
                // rrule and the attendee buffer are reset for each event so nothing carries over
                // from the previous one. Availability starts as busy for events without TRANSP.
                event = new Event(null);
                event.method = method;
                event.source = source;
                event.eventType = accountId;
                event.calDAVCalendarId = accountId;
                event.availability = CalendarContract.Events.AVAILABILITY_BUSY;
                rrule = null;
                attendees.setLength(0);
            } else if (event == null) {
                continue;
            } else if (name.equals("BEGIN") && value.equalsIgnoreCase("VALARM")) {
                inAlarm = true;
            } else if (name.equals("END") && value.equalsIgnoreCase("VALARM")) {
                inAlarm = false;
            } else if (inAlarm) {
                if (name.equals("TRIGGER")) {
                    event.reminderMinutes = triggerMinutes(value);
                } else if (name.equals("ACTION")) {
                    event.reminderType = value.equalsIgnoreCase("EMAIL") ? 1 : 0;
                }
            } else if (name.equals("END") && value.equalsIgnoreCase("VEVENT")) {
                event.attendees = attendees.toString();
                // The RRULE is decoded only here, once the event is complete, so its position
                // inside the VEVENT does not matter.
                if (rrule != null) {
                    applyRepeatRule(event, rrule);
                }
                events.add(event);
                event = null;
            } else if (name.equals("UID")) {
                event.uid = value.trim();
                // With a resource name given, importId is the resource, which is what
                // importStringEvents looks stored events up by.
                event.importId = resource == null ? event.uid : resource;
            } else if (name.equals("SUMMARY")) {
                event.title = unescape(value);
            } else if (name.equals("LOCATION")) {
                event.location = unescape(value);
            } else if (name.equals("DESCRIPTION")) {
                event.description = unescape(value);
            } else if (name.equals("DTSTART")) {
                // parseTime gets the event so it can set the all-day flag and the time zone as
                // side effects.
                event.startTS = parseTime(head, value, event);
            } else if (name.equals("DTEND")) {
                event.endTS = parseTime(head, value, event);
            } else if (name.equals("ORGANIZER")) {
                event.organizer = line;
            } else if (name.equals("ATTENDEE")) {
                attendees.append(line).append("\r\n");
            } else if (name.equals("LAST-MODIFIED")) {
                // Needs a UTC value ending in Z; otherwise UTC_FORMAT throws and the whole parse
                // fails.
                event.lastUpdated = UTC_FORMAT.parseMillis(value.trim());
            } else if (name.equals("TRANSP")) {
                event.availability = value.trim().equalsIgnoreCase("TRANSPARENT")
                        ? CalendarContract.Events.AVAILABILITY_FREE : CalendarContract.Events.AVAILABILITY_BUSY;
            } else if (name.equals("RRULE")) {
                rrule = value.trim();
            }
        }
        return events;
    }

    /**
     * Index of the ':' that ends the name and parameters; a ':' inside a quoted parameter value does
     * not count.
     */
    private static int valueStart(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // A quote toggles the quoted state. In ATTENDEE;CN="A:B":mailto:x the colon between A
            // and B is passed over, and the index of the colon after the closing quote is
            // returned.
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ':' && !quoted) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns epoch seconds for a DTSTART or DTEND value. The value is read as a date, a UTC time,
     * or a local time in the zone of TZID, or of the device if there is none.
     */
    private static long parseTime(String head, String value, Event event) {
        value = value.trim();
        // && binds tighter than ||, so an 8-character value counts as a date even without
        // VALUE=DATE. DATE-TIME is excluded because it contains VALUE=DATE.
        if (head.toUpperCase(Locale.ROOT).contains("VALUE=DATE") && !head.toUpperCase(Locale.ROOT).contains("VALUE=DATE-TIME")
                || value.length() == 8) {
            event.flags |= 1;
            // A date becomes midnight of that day in the event's time zone.
            return DATE_FORMAT.withZone(DateTimeZone.forID(event.getTimeZoneString())).parseMillis(value) / 1000L;
        }
        if (value.endsWith("Z")) {
            return UTC_FORMAT.parseMillis(value) / 1000L;
        }
        // A time with neither Z nor TZID is read in the device's zone and leaves event.timeZone as
        // it was.
        DateTimeZone zone = DateTimeZone.getDefault();
        for (String parameter : head.split(";")) {
            if (parameter.toUpperCase(Locale.ROOT).startsWith("TZID=")) {
                // Quotes around the id are removed; an id Joda does not know makes forID throw
                // IllegalArgumentException.
                zone = DateTimeZone.forID(parameter.substring(5).replace("\"", ""));
                event.timeZone = zone.getID();
            }
        }
        return DateTimeFormat.forPattern("yyyyMMdd'T'HHmmss").withZone(zone).parseMillis(value) / 1000L;
    }

    /**
     * Adds each number to the unit letter that follows it: for -PT1H30M, 1 before H gives 60 and
     * 30 before M gives 90. Other letters such as P, T and S only reset the number, so seconds are
     * dropped.
     */
    private static int triggerMinutes(String value) {
        value = value.trim().toUpperCase(Locale.ROOT);
        boolean before = value.startsWith("-");
        int minutes = 0;
        int number = 0;
        for (char c : value.toCharArray()) {
            if (Character.isDigit(c)) {
                number = number * 10 + (c - '0');
            } else {
                if (c == 'W') {
                    minutes += number * 7 * 24 * 60;
                } else if (c == 'D') {
                    minutes += number * 24 * 60;
                } else if (c == 'H') {
                    minutes += number * 60;
                } else if (c == 'M') {
                    minutes += number;
                }
                number = 0;
            }
        }
        // A leading minus means before the start and yields a positive count; a trigger after the
        // start comes back negative.
        return before ? minutes : -minutes;
    }

    /**
     * Builds the RRULE value from repeatInterval, repeatRule and repeatLimit. It returns null when
     * the event does not repeat, that is, when the interval is 0 or less.
     */
    private static String repeatRule(Event event) {
        if (event.repeatInterval <= 0) {
            return null;
        }
        StringBuilder rule = new StringBuilder();
        int interval;
        if (event.repeatInterval % YEAR == 0) {
            interval = event.repeatInterval / YEAR;
            rule.append("FREQ=YEARLY");
        } else if (event.repeatInterval % MONTH == 0) {
            interval = event.repeatInterval / MONTH;
            rule.append("FREQ=MONTHLY");
        } else if (event.repeatInterval % WEEK == 0) {
            interval = event.repeatInterval / WEEK;
            rule.append("FREQ=WEEKLY");
        } else {
            // Anything that is not a whole number of weeks, months or years is written as days, at
            // least one: 2 * DAY gives INTERVAL=2, and 3600 gives INTERVAL=1.
            interval = Math.max(1, event.repeatInterval / DAY);
            rule.append("FREQ=DAILY");
        }
        rule.append(";INTERVAL=").append(interval);
        DateTime start = Formatter.getDateTimeFromTS(event.startTS);
        // A weekly mask turns each set bit into its day, so repeatRule 5 (bits 0 and 2) gives
        // BYDAY=MO,WE.
        if (event.repeatInterval % WEEK == 0 && event.repeatInterval % YEAR != 0 && event.repeatRule > 0) {
            List<String> days = new ArrayList<>();
            for (int day = 0; day < 7; day++) {
                if ((event.repeatRule & (1 << day)) != 0) {
                    days.add(WEEKDAYS[day]);
                }
            }
            rule.append(";BYDAY=").append(String.join(",", days));
        } else if (event.repeatInterval % MONTH == 0 || event.repeatInterval % YEAR == 0) {
            // start is taken in the device's zone, and Joda's day-of-week minus one indexes
            // WEEKDAYS. Rule 1 adds nothing, since the start date already gives the day.
            String weekday = WEEKDAYS[start.getDayOfWeek() - 1];
            if (event.repeatRule == 2) {
                rule.append(";BYDAY=-1").append(weekday);
            } else if (event.repeatRule == 3) {
                rule.append(";BYMONTHDAY=-1");
            } else if (event.repeatRule == 4) {
                // The ordinal is the week of the month the start falls in: the 17th gives (17 - 1)
                // / 7 + 1 = 3, so a Wednesday start writes BYDAY=3WE.
                rule.append(";BYDAY=").append((start.getDayOfMonth() - 1) / 7 + 1).append(weekday);
            }
        }
        // A positive limit is an end time in seconds, written as UNTIL. A negative one is a count,
        // so -5 gives COUNT=5, and 0 writes neither and repeats without end.
        if (event.repeatLimit > 0) {
            rule.append(";UNTIL=").append(UTC_FORMAT.print(event.repeatLimit * 1000L));
        } else if (event.repeatLimit < 0) {
            rule.append(";COUNT=").append(-event.repeatLimit);
        }
        return rule.toString();
    }

    /**
     * Decodes an RRULE value into repeatInterval, repeatRule and repeatLimit, the reverse of
     * repeatRule.
     */
    private static void applyRepeatRule(Event event, String rule) {
        int interval = 1;
        int unit = 0;
        for (String part : rule.split(";")) {
            String[] pair = part.split("=", 2);
            // Parts without '=' are ignored.
            if (pair.length < 2) {
                continue;
            }
            String key = pair[0].toUpperCase(Locale.ROOT);
            String value = pair[1].toUpperCase(Locale.ROOT);
            if (key.equals("FREQ")) {
                // An unknown FREQ leaves the unit at 0, so repeatInterval ends up 0 and the event
                // does not repeat.
                unit = value.equals("YEARLY") ? YEAR : value.equals("MONTHLY") ? MONTH : value.equals("WEEKLY") ? WEEK : value.equals("DAILY") ? DAY : 0;
            } else if (key.equals("INTERVAL")) {
                // A non-numeric INTERVAL makes parseInt throw NumberFormatException.
                interval = Integer.parseInt(value);
            } else if (key.equals("COUNT")) {
                event.repeatLimit = -Long.parseLong(value);
            } else if (key.equals("UNTIL")) {
                // An 8-digit UNTIL is a date read as UTC midnight; any other form must end in Z
                // for UTC_FORMAT.
                event.repeatLimit = (value.length() == 8 ? DATE_FORMAT.withZoneUTC().parseMillis(value) : UTC_FORMAT.parseMillis(value)) / 1000L;
            } else if (key.equals("BYMONTHDAY") && value.equals("-1")) {
                event.repeatRule = 3;
            } else if (key.equals("BYDAY")) {
                int mask = 0;
                for (String day : value.split(",")) {
                    // The last two letters are the weekday and anything before them is the
                    // ordinal: FR gives bit 4, -1FR gives rule 2 and 2TU gives rule 4. The day and
                    // number of rules 2 and 4 come back from the start date when written.
                    String weekday = day.substring(day.length() - 2);
                    String order = day.substring(0, day.length() - 2);
                    if (order.isEmpty()) {
                        for (int i = 0; i < 7; i++) {
                            if (WEEKDAYS[i].equals(weekday)) {
                                mask |= 1 << i;
                            }
                        }
                    } else {
                        event.repeatRule = order.equals("-1") ? 2 : 4;
                    }
                }
                // Plain weekdays win over an ordinal found in the same BYDAY, and MO,FR gives mask
                // 1 | 16 = 17.
                if (mask != 0) {
                    event.repeatRule = mask;
                }
            }
        }
        // This is int arithmetic, so a yearly INTERVAL above 68 exceeds Integer.MAX_VALUE and
        // wraps.
        event.repeatInterval = unit * interval;
        // A monthly or yearly rule with no BYDAY or BYMONTHDAY falls back to rule 1, the same day
        // each period.
        if (event.repeatRule == 0 && (unit == MONTH || unit == YEAR)) {
            event.repeatRule = 1;
        }
    }

    /**
     * Ends every line with CRLF and cuts a long one into 75-character pieces, each piece after the
     * first beginning with a space. A 160-character line becomes 75, then a space plus 74, then a
     * space plus 11, and parse strips those spaces again.
     */
    private static void line(StringBuilder ics, String line) {
        // lines longer than 75 characters are folded
        while (line.length() > 75) {
            ics.append(line, 0, 75).append("\r\n");
            line = " " + line.substring(75);
        }
        ics.append(line).append("\r\n");
    }

    private static String escape(String text) {
        // A null text gives an empty value instead of "null".
        if (text == null) {
            return "";
        }
        // Backslashes are doubled first so those added afterwards are not doubled again. CRLF is
        // replaced before LF so it becomes one \n rather than a CR followed by \n.
        return text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\r\n", "\\n").replace("\n", "\\n");
    }

    /**
     * Reverses escape: a backslash followed by n or N becomes a newline, and before any other
     * character it yields that character, so \; gives ; and \\ gives \. A backslash at the very
     * end is kept.
     */
    private static String unescape(String text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(++i);
                result.append(next == 'n' || next == 'N' ? '\n' : next);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
