/*
 * Holds one meeting attendee, defaulting to a required participant who has not yet answered and is
 * asked to reply. It can be built empty or from a contact; the setters change single parts.
 */
package net.cynefen.caldav.entity;

import com.net.eyou.contactdata.model.ContactInfoWrapper;

import java.io.Serializable;

/**
 * An attendee of a meeting. toString gives its iCalendar ATTENDEE line, e.g.
 * ATTENDEE;CN=Bob;ROLE=REQ-PARTICIPANT;PARTSTAT=NEEDS-ACTION;RSVP=TRUE:MAILTO:bob@example.com.
 */
public class Attendee implements Serializable {
    private String name = "";
    private String email = "";
    private String role = "REQ-PARTICIPANT";
    private String isreply = "NEEDS-ACTION";
    private boolean rsvp = true;

    public Attendee() {
    }

    public Attendee(ContactInfoWrapper contact) {
        this.email = contact.getEmail();
        // A missing contact name becomes empty; the email is taken as it is.
        this.name = contact.getName() == null ? "" : contact.getName();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * The answer: NEEDS-ACTION, ACCEPTED, DECLINED or TENTATIVE.
     */
    public String getIsreply() {
        return isreply;
    }

    public void setIsreply(String isreply) {
        this.isreply = isreply;
    }

    public void setRsvp(Boolean rsvp) {
        this.rsvp = rsvp;
    }

    /**
     * The name, else the address.
     */
    public String getShowName() {
        // A null or whitespace-only name falls back to the email.
        return name == null || name.trim().isEmpty() ? email : name;
    }

    @Override
    public String toString() {
        // A null name becomes an empty CN. For example, the defaults with email a@b give
        // ATTENDEE;CN=;ROLE=REQ-PARTICIPANT;PARTSTAT=NEEDS-ACTION;RSVP=TRUE:MAILTO:a@b.
        return "ATTENDEE;CN=" + (name == null ? "" : name) + ";ROLE=" + role + ";PARTSTAT=" + isreply + ";RSVP="
                + (rsvp ? "TRUE" : "FALSE") + ":MAILTO:" + email;
    }
}
