package net.cynefen.ares.mail.model;

import java.util.Date;
import java.util.List;

/**
 * One mail. The flag bits (Flag) are stored in the flag column; downloaded, partial and changed
 * describe how much of the mail is loaded.
 */
public interface Mail {
    String DEFAULT_MA_ID = null;
    String DEFAULT_PREVIEW = null;
    String DEFAULT_PLAIN = null;
    String DEFAULT_HTML = null;
    String DEFAULT_MAILCHAT_ID = null;
    String DEFAULT_EXTRA = null;

    enum Flag {
        UNREAD(1),
        FLAGGED(2),
        ANSWERED(4),
        LOCAL(8),
        DELETED(16),
        DOWNLOADED(32);

        private final long mValue;

        Flag(long value) {
            mValue = value;
        }

        public long getValue() {
            return mValue;
        }
    }

    enum Type {
        NORMAL,
        REPLY,
        REPLY_ALL,
        FORWARD
    }

    enum SearchRange {
        ALL,
        SUBJECT,
        SENDER,
        RECIPIENT
    }

    long getId();

    void setId(long id);

    long getFolderId();

    void setFolderId(long folderId);

    long getUid();

    void setUid(long uid);

    String getMaId();

    void setMaId(String maId);

    Date getDate();

    void setDate(Date date);

    String getSubject();

    void setSubject(String subject);

    String getPreview();

    void setPreview(String preview);

    String getPlain();

    void setPlain(String plain);

    String getHtml();

    void setHtml(String html);

    List<MailAddress> getFrom();

    void setFrom(List<MailAddress> from);

    List<MailAddress> getTo();

    void setTo(List<MailAddress> to);

    List<MailAddress> getCc();

    void setCc(List<MailAddress> cc);

    List<MailAddress> getBcc();

    void setBcc(List<MailAddress> bcc);

    long getAttachmentCount();

    void setAttachmentCount(long count);

    String getExtra();

    void setExtra(String extra);

    String getException();

    void setException(String exception);

    String getMessageId();

    void setMessageId(String messageId);

    String getReferences();

    void setReferences(String references);

    String getMailchatId();

    void setMailchatId(String mailchatId);

    long getFlag();

    void setFlag(long flag);

    boolean isEncrypt();

    void setIsEncrypt(boolean isEncrypt);

    String getDecryptContent();

    void setDecryptContent(String decryptContent);

    List<MailAttachment> getAttachments();

    void setAttachments(List<MailAttachment> attachments);

    boolean isPartial();

    void setPartial(boolean partial);

    String getMailHeader();

    void setMailHeader(String mailHeader);

    String isNotShowInfo();

    void setNotShowInfo(String notShowInfo);

    String getUuid();

    void setUuid(String uuid);

    boolean isLanMail();

    void setLanMail(boolean lanMail);

    boolean isReceiptmail();

    void setReceiptmail(boolean receiptmail);

    boolean isReceiptedmailinfo();

    void setReceiptedmailinfo(boolean receiptedmailinfo);

    String getMailencryptType();

    void setMailencryptType(String mailencryptType);

    String getMailCalenderidString();

    void setMailCalenderidString(String mailCalenderid);

    String getMailType();

    void setMailType(String mailType);

    boolean isDownloaded();

    void setDownloaded(boolean downloaded);

    boolean isLocal();

    void setLocal(boolean local);

    boolean isDeleted();

    void setDeleted(boolean deleted);

    boolean isChanged();

    void setChanged(boolean changed);

    boolean isAnswered();

    void setAnswered(boolean answered);

    boolean isUnread();

    void setUnread(boolean unread);

    boolean isFlagged();

    void setFlagged(boolean flagged);
}
