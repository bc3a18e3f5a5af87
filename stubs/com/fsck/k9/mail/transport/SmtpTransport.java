/*
 * Stand-in for K-9's SMTP transport (com.fsck.k9.mail.transport.smtp.SmtpTransport of the K-9 mail
 * library, not served): sends a message to its recipients through Jakarta Mail
 * (org.eclipse.angus:jakarta.mail), logging in with the settings' user and password.
 */
package com.fsck.k9.mail.transport;

import com.fsck.k9.mail.ConnectionSecurity;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.ProgressCallback;
import com.fsck.k9.mail.ServerSettings;
import com.fsck.k9.mail.Transport;
import com.fsck.k9.mail.internet.MimeMessage;

import java.util.Properties;

import jakarta.mail.Session;

/**
 * Always a password login; K-9's own SMTP client also handles CRAM-MD5, client certificates and
 * XOAUTH2.
 */
public class SmtpTransport extends Transport {
    private final ServerSettings settings;

    public SmtpTransport(ServerSettings settings) {
        this.settings = settings;
    }

    @Override
    public void sendMessage(Message message, ProgressCallback callback) throws MessagingException {
        boolean ssl = settings.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED;
        String protocol = ssl ? "smtps" : "smtp";
        Properties properties = new Properties();
        properties.put("mail." + protocol + ".host", settings.host);
        properties.put("mail." + protocol + ".port", settings.port);
        properties.put("mail." + protocol + ".auth", true);
        properties.put("mail.smtp.starttls.enable", settings.connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED);
        properties.put("mail.smtp.starttls.required", settings.connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED);
        Session session = Session.getInstance(properties);
        try {
            jakarta.mail.internet.MimeMessage mimeMessage = ((MimeMessage) message).toJakartaMessage(session);
            if (callback != null) {
                callback.onProgress(0);
            }
            try (jakarta.mail.Transport transport = session.getTransport(protocol)) {
                transport.connect(settings.host, settings.port, settings.username, settings.password);
                transport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
            }
            if (callback != null) {
                callback.onProgress(100);
            }
        } catch (Exception e) {
            // Every failure, a refused login included, becomes a plain MessagingException, whereas
            // K-9 raises AuthenticationFailedException for a refused login.
            throw new MessagingException("Unable to send message", e);
        }
    }
}
