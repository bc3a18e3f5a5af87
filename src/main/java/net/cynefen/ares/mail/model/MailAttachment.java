package net.cynefen.ares.mail.model;

import com.c35.mtd.pushmail.beans.C35Attachment;

/**
 * One attachment of a mail: its IMAP section, its name and size, and the file it was saved to.
 */
public interface MailAttachment {
    String DEFAULT_SECTION_ID = null;
    String DEFAULT_MA_ID = null;
    String DEFAULT_CID = null;
    String DEFAULT_LOCALPATH = null;
    /**
     * Written unquoted into SQL by the cache wipe, so it is the SQL literal NULL.
     */
    String DEFAULT_PATH = "NULL";

    enum Flag {
        DOWNLOADED(1),
        INLINE(2);

        private final long mValue;

        Flag(long value) {
            mValue = value;
        }

        public long getValue() {
            return mValue;
        }
    }

    long getId();

    void setId(long id);

    long getMailId();

    String getSectionId();

    void setSectionId(String sectionId);

    String getMaId();

    String getName();

    long getSize();

    String getCid();

    String getPath();

    void setPath(String path);

    String getEncoding();

    long getFlag();

    String getLocalPath();

    boolean isDownloaded();

    void setIsDownloaded(boolean downloaded);

    boolean isInline();

    C35Attachment getMaAttachment();

    void setMaAttachment(C35Attachment maAttachment);
}
