package net.cynefen.ares.mail.model;

/**
 * One mail address with its display name.
 */
public interface MailAddress {
    String getName();

    String getAddress();
}
