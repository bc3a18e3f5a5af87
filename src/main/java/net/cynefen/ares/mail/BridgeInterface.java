package net.cynefen.ares.mail;

/**
 * Hook through which the host app exposes itself to the mail module; MailManager only holds it.
 */
public interface BridgeInterface {
}
