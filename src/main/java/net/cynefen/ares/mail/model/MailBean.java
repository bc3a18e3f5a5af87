/*
 * Holds one mail in memory: ids, headers, bodies, address lists, attachments and a bit set of
 * status flags. Static helpers turn address lists into and out of one text column and build the
 * one-line preview. generateAddressString and parseAddressString round-trip: generate quotes each
 * name and brackets each address, and parse splits only on commas outside quotes and angle
 * brackets. The downloaded, local, deleted, answered, unread and flagged accessors all read and
 * write bits of mFlag through hasFlag and setFlag, so setFlag(long) overwrites them all at once;
 * mChanged is a separate field.
 */
package net.cynefen.ares.mail.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MailBean implements Mail {
    /**
     * Used by parsePreview when its length argument is null.
     */
    private static final int DEFAULT_PREVIEW_LENGTH = 100;

    /**
     * mId, mFolderId and mUid hold -1 until a setter assigns a value; neither constructor sets
     * them.
     */
    private long mId = -1;
    private long mFolderId = -1;
    private long mUid = -1;
    private String mMaId = DEFAULT_MA_ID;
    /**
     * Defaults to the moment the bean is created, so a new mail has a date even before setDate is
     * called.
     */
    private Date mDate = new Date();
    private String mSubject;
    private String mPreview = DEFAULT_PREVIEW;
    private String mPlain = DEFAULT_PLAIN;
    private String mHtml = DEFAULT_HTML;
    /**
     * Address and attachment lists start as empty lists rather than null. The seven-argument
     * constructor replaces the four address lists with the ones passed in.
     */
    private List<MailAddress> mFrom = new ArrayList<>();
    private List<MailAddress> mTo = new ArrayList<>();
    private List<MailAddress> mCc = new ArrayList<>();
    private List<MailAddress> mBcc = new ArrayList<>();
    private long mAttachmentCount;
    private String mExtra = DEFAULT_EXTRA;
    private String mException;
    private String mMessageId;
    private String mReferences;
    private String mMailchatId = DEFAULT_MAILCHAT_ID;
    /**
     * Bit set behind the boolean status accessors; setFlag(long) replaces every bit at once.
     */
    private long mFlag;
    private boolean mIsEncrypt;
    private String mDecryptContent;
    private List<MailAttachment> mAttachments = new ArrayList<>();
    private boolean mPartial;
    /**
     * Kept outside mFlag, so setFlag(long) leaves it unchanged.
     */
    private boolean mChanged;
    private String mMailHeader;
    private String mNotShowInfo;
    private String mUuid;
    private boolean mLanMail;
    private boolean mReceiptmail;
    private boolean mReceiptedmailinfo;
    private String mMailencryptType;
    private String mMailCalenderid;
    private String mMailType;

    public MailBean() {
    }

    /**
     * The preview is computed once here from html and plain, and later setPlain or setHtml calls
     * leave mPreview as it was. The address lists are stored as given, not copied, so a caller's
     * later changes to them show here.
     */
    public MailBean(String subject, String plain, String html, List<MailAddress> from, List<MailAddress> to, List<MailAddress> cc, List<MailAddress> bcc) {
        mSubject = subject;
        mPlain = plain;
        mHtml = html;
        mPreview = parsePreview(html, plain, null);
        mFrom = from;
        mTo = to;
        mCc = cc;
        mBcc = bcc;
    }

    /**
     * Reads a list written by generateAddressString (or any "Name <a@b>, c@d" text).
     */
    public static List<MailAddress> parseAddressString(String text) {
        List<MailAddress> addresses = new ArrayList<>();
        // A null text gives an empty list, not null.
        if (text == null) {
            return addresses;
        }
        StringBuilder token = new StringBuilder();
        boolean inQuote = false;
        boolean inAngle = false;
        // The loop runs one position past the end and treats that position as a comma, so the last
        // token is flushed by the same branch as all the others.
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ',';
            // Tracking quotes and angle brackets keeps commas inside a quoted name or inside <...>
            // from splitting. For example, "Doe, J" <j@x>, k@y yields ("Doe, J", "j@x") and ("",
            // "k@y").
            if (c == '"') {
                inQuote = !inQuote;
            } else if (c == '<' && !inQuote) {
                inAngle = true;
            } else if (c == '>' && !inQuote) {
                inAngle = false;
            }
            // Separator commas are never appended to a token. An empty token, as from ", ,", is
            // dropped because parseAddress returns null for it.
            if (c == ',' && !inQuote && !inAngle) {
                MailAddress address = parseAddress(token.toString().trim());
                if (address != null) {
                    addresses.add(address);
                }
                token.setLength(0);
            } else {
                token.append(c);
            }
        }
        return addresses;
    }

    private static MailAddress parseAddress(String text) {
        if (text.length() == 0) {
            return null;
        }
        // lastIndexOf finds the address bracket even when a quoted name contains '<'. Text with no
        // '<', or with its last '>' before its last '<', is taken whole as the address with an
        // empty name.
        int start = text.lastIndexOf('<');
        int end = text.lastIndexOf('>');
        if (start < 0 || end < start) {
            return new MailAddressBean("", text);
        }
        String name = text.substring(0, start).trim();
        // Surrounding quotes are removed only when the name is at least two characters long and
        // starts and ends with a quote: "Ann" becomes Ann, while a lone quote stays as it is.
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1);
        }
        return new MailAddressBean(name, text.substring(start + 1, end).trim());
    }

    /**
     * Writes "Name <a@b>, <c@d>"; searches look for "<address>" in this text. No addresses give
     * null (an empty column).
     */
    public static String generateAddressString(List<MailAddress> addresses) {
        // Null or empty input gives null rather than "", and parseAddressString(null) turns that
        // back into an empty list.
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (MailAddress address : addresses) {
            if (text.length() > 0) {
                text.append(", ");
            }
            String name = address.getName();
            // Quotes inside a name are dropped so the quoted name cannot end early on parse. A
            // null or empty name writes only the bracketed address, giving for example "Ann"
            // <a@b>, <c@d>.
            if (name != null && name.length() > 0) {
                text.append('"').append(name.replace("\"", "")).append("\" ");
            }
            text.append('<').append(address.getAddress()).append('>');
        }
        return text.toString();
    }

    /**
     * The plain text (or the html without tags) on one line, cut to length characters (100 when
     * null).
     */
    public static String parsePreview(String html, String plain, Integer length) {
        String text = plain;
        // Plain text is used unless it is null or only whitespace. The html fallback first removes
        // style and script blocks with their content, then every remaining tag, then &nbsp;.
        if (text == null || text.trim().length() == 0) {
            text = html == null ? "" : html.replaceAll("(?s)<(style|script)[^>]*>.*?</\\1>", " ").replaceAll("<[^>]*>", " ").replace("&nbsp;", " ");
        }
        // For example, blank plain with html <p>Hi&nbsp;<b>there</b></p> becomes "Hi there". The
        // cut counts characters after whitespace is collapsed.
        text = text.replaceAll("\\s+", " ").trim();
        int max = length == null ? DEFAULT_PREVIEW_LENGTH : length;
        return text.length() > max ? text.substring(0, max) : text;
    }

    private boolean hasFlag(Flag flag) {
        // The flag counts as set if any bit of its value is set in mFlag.
        return (mFlag & flag.getValue()) != 0;
    }

    private void setFlag(Flag flag, boolean value) {
        // Clears with AND NOT, so bits of other flags are kept.
        mFlag = value ? mFlag | flag.getValue() : mFlag & ~flag.getValue();
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public void setId(long id) {
        mId = id;
    }

    @Override
    public long getFolderId() {
        return mFolderId;
    }

    @Override
    public void setFolderId(long folderId) {
        mFolderId = folderId;
    }

    @Override
    public long getUid() {
        return mUid;
    }

    @Override
    public void setUid(long uid) {
        mUid = uid;
    }

    @Override
    public String getMaId() {
        return mMaId;
    }

    @Override
    public void setMaId(String maId) {
        mMaId = maId;
    }

    @Override
    public Date getDate() {
        return mDate;
    }

    @Override
    public void setDate(Date date) {
        mDate = date;
    }

    @Override
    public String getSubject() {
        return mSubject;
    }

    @Override
    public void setSubject(String subject) {
        mSubject = subject;
    }

    @Override
    public String getPreview() {
        return mPreview;
    }

    @Override
    public void setPreview(String preview) {
        mPreview = preview;
    }

    @Override
    public String getPlain() {
        return mPlain;
    }

    @Override
    public void setPlain(String plain) {
        mPlain = plain;
    }

    @Override
    public String getHtml() {
        return mHtml;
    }

    @Override
    public void setHtml(String html) {
        mHtml = html;
    }

    @Override
    public List<MailAddress> getFrom() {
        return mFrom;
    }

    @Override
    public void setFrom(List<MailAddress> from) {
        mFrom = from;
    }

    @Override
    public List<MailAddress> getTo() {
        return mTo;
    }

    @Override
    public void setTo(List<MailAddress> to) {
        mTo = to;
    }

    @Override
    public List<MailAddress> getCc() {
        return mCc;
    }

    @Override
    public void setCc(List<MailAddress> cc) {
        mCc = cc;
    }

    @Override
    public List<MailAddress> getBcc() {
        return mBcc;
    }

    @Override
    public void setBcc(List<MailAddress> bcc) {
        mBcc = bcc;
    }

    @Override
    public long getAttachmentCount() {
        return mAttachmentCount;
    }

    @Override
    public void setAttachmentCount(long count) {
        mAttachmentCount = count;
    }

    @Override
    public String getExtra() {
        return mExtra;
    }

    @Override
    public void setExtra(String extra) {
        mExtra = extra;
    }

    @Override
    public String getException() {
        return mException;
    }

    @Override
    public void setException(String exception) {
        mException = exception;
    }

    @Override
    public String getMessageId() {
        return mMessageId;
    }

    @Override
    public void setMessageId(String messageId) {
        mMessageId = messageId;
    }

    @Override
    public String getReferences() {
        return mReferences;
    }

    @Override
    public void setReferences(String references) {
        mReferences = references;
    }

    @Override
    public String getMailchatId() {
        return mMailchatId;
    }

    @Override
    public void setMailchatId(String mailchatId) {
        mMailchatId = mailchatId;
    }

    @Override
    public long getFlag() {
        return mFlag;
    }

    @Override
    public void setFlag(long flag) {
        mFlag = flag;
    }

    @Override
    public boolean isEncrypt() {
        return mIsEncrypt;
    }

    @Override
    public void setIsEncrypt(boolean isEncrypt) {
        mIsEncrypt = isEncrypt;
    }

    @Override
    public String getDecryptContent() {
        return mDecryptContent;
    }

    @Override
    public void setDecryptContent(String decryptContent) {
        mDecryptContent = decryptContent;
    }

    @Override
    public List<MailAttachment> getAttachments() {
        return mAttachments;
    }

    @Override
    public void setAttachments(List<MailAttachment> attachments) {
        mAttachments = attachments;
    }

    @Override
    public boolean isPartial() {
        return mPartial;
    }

    @Override
    public void setPartial(boolean partial) {
        mPartial = partial;
    }

    @Override
    public String getMailHeader() {
        return mMailHeader;
    }

    @Override
    public void setMailHeader(String mailHeader) {
        mMailHeader = mailHeader;
    }

    @Override
    public String isNotShowInfo() {
        return mNotShowInfo;
    }

    @Override
    public void setNotShowInfo(String notShowInfo) {
        mNotShowInfo = notShowInfo;
    }

    @Override
    public String getUuid() {
        return mUuid;
    }

    @Override
    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    @Override
    public boolean isLanMail() {
        return mLanMail;
    }

    @Override
    public void setLanMail(boolean lanMail) {
        mLanMail = lanMail;
    }

    @Override
    public boolean isReceiptmail() {
        return mReceiptmail;
    }

    @Override
    public void setReceiptmail(boolean receiptmail) {
        mReceiptmail = receiptmail;
    }

    @Override
    public boolean isReceiptedmailinfo() {
        return mReceiptedmailinfo;
    }

    @Override
    public void setReceiptedmailinfo(boolean receiptedmailinfo) {
        mReceiptedmailinfo = receiptedmailinfo;
    }

    @Override
    public String getMailencryptType() {
        return mMailencryptType;
    }

    @Override
    public void setMailencryptType(String mailencryptType) {
        mMailencryptType = mailencryptType;
    }

    @Override
    public String getMailCalenderidString() {
        return mMailCalenderid;
    }

    @Override
    public void setMailCalenderidString(String mailCalenderid) {
        mMailCalenderid = mailCalenderid;
    }

    @Override
    public String getMailType() {
        return mMailType;
    }

    @Override
    public void setMailType(String mailType) {
        mMailType = mailType;
    }

    @Override
    public boolean isDownloaded() {
        return hasFlag(Flag.DOWNLOADED);
    }

    @Override
    public void setDownloaded(boolean downloaded) {
        setFlag(Flag.DOWNLOADED, downloaded);
    }

    @Override
    public boolean isLocal() {
        return hasFlag(Flag.LOCAL);
    }

    @Override
    public void setLocal(boolean local) {
        setFlag(Flag.LOCAL, local);
    }

    @Override
    public boolean isDeleted() {
        return hasFlag(Flag.DELETED);
    }

    @Override
    public void setDeleted(boolean deleted) {
        setFlag(Flag.DELETED, deleted);
    }

    @Override
    public boolean isChanged() {
        return mChanged;
    }

    @Override
    public void setChanged(boolean changed) {
        mChanged = changed;
    }

    @Override
    public boolean isAnswered() {
        return hasFlag(Flag.ANSWERED);
    }

    @Override
    public void setAnswered(boolean answered) {
        setFlag(Flag.ANSWERED, answered);
    }

    @Override
    public boolean isUnread() {
        return hasFlag(Flag.UNREAD);
    }

    @Override
    public void setUnread(boolean unread) {
        setFlag(Flag.UNREAD, unread);
    }

    @Override
    public boolean isFlagged() {
        return hasFlag(Flag.FLAGGED);
    }

    @Override
    public void setFlagged(boolean flagged) {
        setFlag(Flag.FLAGGED, flagged);
    }

    @Override
    public String toString() {
        // Only the uid and subject are printed, not bodies or addresses.
        return "Mail{uid=" + mUid + ", subject=" + mSubject + "}";
    }
}
