package com.net.eyou.contactdata.model;

import java.util.Objects;

/**
 * A contact offered or picked in an address field: its address and name. Two wrappers with the
 * same address are the same contact.
 */
public class ContactInfoWrapper {
    private final String email;
    private final String name;

    private ContactInfoWrapper(String email, String name) {
        this.email = email;
        this.name = name;
    }

    /**
     * A contact that need not be stored, e.g. for an address typed in or taken from an event.
     */
    public static ContactInfoWrapper buildTempContact(String email, String name) {
        return new ContactInfoWrapper(email, name);
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    /**
     * The name, else the address.
     */
    public String getShowName() {
        return name == null || name.trim().isEmpty() ? email : name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ContactInfoWrapper && Objects.equals(email, ((ContactInfoWrapper) other).email);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(email);
    }

    @Override
    public String toString() {
        return getShowName();
    }
}
