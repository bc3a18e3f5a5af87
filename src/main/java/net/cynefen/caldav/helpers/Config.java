/*
 * Reads the calendar's settings from one private shared-preferences file. Each getter returns its
 * own default when its key has never been written, and only the last reminder minutes can be
 * written back.
 */
package net.cynefen.caldav.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.format.DateFormat;

/**
 * The calendar's settings, kept in the "calendar_prefs" shared preferences.
 */
public class Config {
    private final Context context;
    private final SharedPreferences prefs;

    public Config(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("calendar_prefs", Context.MODE_PRIVATE);
    }

    public int getPrimaryColor() {
        return prefs.getInt("primary_color", Color.parseColor("#1E88E5"));
    }

    public int getTextColor() {
        return prefs.getInt("text_color", Color.parseColor("#333333"));
    }

    public int getBackgroundColor() {
        return prefs.getInt("background_color", Color.WHITE);
    }

    public boolean isSundayFirst() {
        return prefs.getBoolean("sunday_first", false);
    }

    public boolean getUse24HourFormat() {
        // Unless the user chose otherwise, this follows the device's 12/24-hour setting at the
        // moment of the call.
        return prefs.getBoolean("use_24_hour_format", DateFormat.is24HourFormat(context));
    }

    /**
     * Length of a new event in minutes.
     */
    public int getDefaultDuration() {
        return prefs.getInt("default_duration", 60);
    }

    public boolean getUsePreviousEventReminders() {
        return prefs.getBoolean("use_previous_event_reminders", true);
    }

    /**
     * Pairs with setLastEventReminderMinutes1 through the same key, and gives 10 minutes until the
     * first write.
     */
    public int getLastEventReminderMinutes1() {
        return prefs.getInt("last_event_reminder_minutes", 10);
    }

    public void setLastEventReminderMinutes1(int minutes) {
        // apply() writes in the background, so the new value is readable from prefs at once but
        // may not be on disk yet.
        prefs.edit().putInt("last_event_reminder_minutes", minutes).apply();
    }
}
