/*
 * Stand-in for com.fsck.k9.mail.internet.MimeMessage of the K-9 mail library (not served): a
 * message being composed (sender, recipients, subject, date, headers, body). The SMTP transport
 * stand-in turns it into a Jakarta Mail message (toJakartaMessage).
 */
package com.fsck.k9.mail.internet;

import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.Body;
import com.fsck.k9.mail.BodyPart;
import com.fsck.k9.mail.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.InternetAddress;

public class MimeMessage extends Message {
    private Address from;
    private String subject;
    private Date sentDate;
    private final Map<RecipientType, List<Address>> recipients = new EnumMap<>(RecipientType.class);
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Body body;

    /**
     * The hideTimeZone flag is ignored here and only the date is kept; K-9's MimeMessage uses it
     * to write the Date header in UTC.
     */
    public void addSentDate(Date sentDate, boolean hideTimeZone) {
        this.sentDate = sentDate;
    }

    public void setFrom(Address from) {
        this.from = from;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Empty slots (null) are left out.
     */
    public void setRecipients(RecipientType type, Address[] addresses) {
        List<Address> list = new ArrayList<>();
        for (Address address : addresses) {
            if (address != null) {
                list.add(address);
            }
        }
        recipients.put(type, list);
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public void setBody(Body body) {
        this.body = body;
    }

    @Override
    public Body getBody() {
        return body;
    }

    /**
     * K-9's MimeMessage has no such method and writes itself out through writeTo; this stub
     * instead copies its fields into a new Jakarta Mail message and calls saveChanges last.
     */
    public jakarta.mail.internet.MimeMessage toJakartaMessage(Session session) throws Exception {
        jakarta.mail.internet.MimeMessage message = new jakarta.mail.internet.MimeMessage(session);
        if (from != null) {
            message.setFrom(new InternetAddress(from.getAddress(), from.getPersonal(), "UTF-8"));
        }
        for (Map.Entry<RecipientType, List<Address>> entry : recipients.entrySet()) {
            List<InternetAddress> addresses = new ArrayList<>();
            for (Address address : entry.getValue()) {
                addresses.add(new InternetAddress(address.getAddress(), address.getPersonal(), "UTF-8"));
            }
            message.setRecipients(toJakartaType(entry.getKey()), addresses.toArray(new InternetAddress[0]));
        }
        if (subject != null) {
            message.setSubject(subject, "UTF-8");
        }
        if (sentDate != null) {
            message.setSentDate(sentDate);
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            message.setHeader(header.getKey(), header.getValue());
        }
        if (body instanceof MimeMultipart) {
            message.setContent(toJakartaMultipart((MimeMultipart) body));
        } else if (body instanceof TextBody) {
            message.setText(((TextBody) body).getText(), "UTF-8");
        }
        message.saveChanges();
        return message;
    }

    private static jakarta.mail.Message.RecipientType toJakartaType(RecipientType type) {
        switch (type) {
            case CC:
                return jakarta.mail.Message.RecipientType.CC;
            case BCC:
                return jakarta.mail.Message.RecipientType.BCC;
            default:
                return jakarta.mail.Message.RecipientType.TO;
        }
    }

    private static jakarta.mail.internet.MimeMultipart toJakartaMultipart(MimeMultipart multipart) throws MessagingException {
        final ContentType type = new ContentType("multipart", multipart.getSubType(), null);
        type.setParameter("boundary", multipart.getBoundary());
        jakarta.mail.internet.MimeMultipart result = new jakarta.mail.internet.MimeMultipart(multipart.getSubType()) {
            {
                // Replaces the content type that carries the boundary Jakarta generated, so the
                // parts use the boundary of the composed multipart.
                contentType = type.toString();
            }
        };
        for (BodyPart part : multipart.getBodyParts()) {
            MimeBodyPart mimePart = (MimeBodyPart) part;
            jakarta.mail.internet.MimeBodyPart jakartaPart = new jakarta.mail.internet.MimeBodyPart();
            ContentType partType = new ContentType(mimePart.getMimeType());
            partType.setParameter("charset", "UTF-8");
            if (mimePart.getBody() instanceof CalBody && ((CalBody) mimePart.getBody()).getMethod() != null) {
                partType.setParameter("method", ((CalBody) mimePart.getBody()).getMethod());
            }
            jakartaPart.setContent(((TextBody) mimePart.getBody()).getText(), partType.toString());
            result.addBodyPart(jakartaPart);
        }
        return result;
    }
}
