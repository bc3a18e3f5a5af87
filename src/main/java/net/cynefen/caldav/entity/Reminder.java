package net.cynefen.caldav.entity;

/**
 * A reminder: minutes before the start (-1 none) and type (0 notification, 1 email).
 */
public class Reminder {
    private final int minutes;
    private final int type;

    public Reminder(int minutes, int type) {
        this.minutes = minutes;
        this.type = type;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getType() {
        return type;
    }
}
