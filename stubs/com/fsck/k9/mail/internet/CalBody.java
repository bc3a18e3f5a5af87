/*
 * Stand-in for com.fsck.k9.mail.internet.CalBody, an addition of the project's fork of the K-9 mail
 * library (not in the first commit): the iCalendar text of a meeting mail. Its calendar mail type
 * (the project's codes: 1 invitation, 2 accepted, 3 declined, 4 tentative, 5 refused, 6
 * cancelled) gives the iTIP method the part is sent with: REQUEST, REPLY or CANCEL.
 */
package com.fsck.k9.mail.internet;

public class CalBody extends TextBody {
    private int calendarMailType;

    public CalBody(String ics) {
        super(ics);
    }

    public void setCalendarMailType(int calendarMailType) {
        this.calendarMailType = calendarMailType;
    }

    /**
     * The iTIP method of the mail type, or null for a type that has none.
     */
    public String getMethod() {
        switch (calendarMailType) {
            case 1:
                return "REQUEST";
            case 2:
            case 3:
            case 4:
            case 5:
                return "REPLY";
            case 6:
                return "CANCEL";
            default:
                return null;
        }
    }
}
