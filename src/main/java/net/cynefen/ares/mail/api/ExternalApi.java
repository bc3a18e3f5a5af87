package net.cynefen.ares.mail.api;

/**
 * Extra mail services a host can plug into MailManager; MailManager only holds it.
 */
public interface ExternalApi {
}
