/*
 * Plain holder for one attachment row. Every value except the C35Attachment link comes through the
 * single constructor. Afterwards only the id, section id, path, download bit and that link can
 * change. isDownloaded and isInline are bits of mFlag (1 and 2 in MailAttachment.Flag), so the
 * flag passed to the constructor already fixes both.
 */
package net.cynefen.ares.mail.model;

import com.c35.mtd.pushmail.beans.C35Attachment;

public class MailAttachmentBean implements MailAttachment {
    private long mId;
    private long mMailId;
    private String mSectionId;
    private String mMaId;
    private String mName;
    private long mSize;
    private String mCid;
    private String mPath;
    private String mEncoding;
    /**
     * Bit set of MailAttachment.Flag values; each accessor reads or changes only its own bit and
     * leaves every other bit as it is.
     */
    private long mFlag;
    private String mLocalPath;
    /**
     * Not taken by the constructor, so it stays null until setMaAttachment is called.
     */
    private C35Attachment mMaAttachment;

    public MailAttachmentBean(long id, long mailId, String sectionId, String maId, String name, long size, String cid, String path, String encoding, long flag, String localPath) {
        mId = id;
        mMailId = mailId;
        mSectionId = sectionId;
        mMaId = maId;
        mName = name;
        mSize = size;
        mCid = cid;
        mPath = path;
        mEncoding = encoding;
        mFlag = flag;
        mLocalPath = localPath;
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
    public long getMailId() {
        return mMailId;
    }

    @Override
    public String getSectionId() {
        return mSectionId;
    }

    @Override
    public void setSectionId(String sectionId) {
        mSectionId = sectionId;
    }

    @Override
    public String getMaId() {
        return mMaId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public long getSize() {
        return mSize;
    }

    @Override
    public String getCid() {
        return mCid;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public void setPath(String path) {
        mPath = path;
    }

    @Override
    public String getEncoding() {
        return mEncoding;
    }

    @Override
    public long getFlag() {
        return mFlag;
    }

    @Override
    public String getLocalPath() {
        return mLocalPath;
    }

    @Override
    public boolean isDownloaded() {
        // Any set DOWNLOADED bit counts, whatever else is in mFlag: 3 gives true, 2 gives false.
        return (mFlag & Flag.DOWNLOADED.getValue()) != 0;
    }

    @Override
    public void setIsDownloaded(boolean downloaded) {
        // Only the DOWNLOADED bit changes. Starting from 2 (inline), true gives 3 and false gives
        // 2 again, and isInline stays true throughout.
        mFlag = downloaded ? mFlag | Flag.DOWNLOADED.getValue() : mFlag & ~Flag.DOWNLOADED.getValue();
    }

    @Override
    public boolean isInline() {
        return (mFlag & Flag.INLINE.getValue()) != 0;
    }

    @Override
    public C35Attachment getMaAttachment() {
        return mMaAttachment;
    }

    @Override
    public void setMaAttachment(C35Attachment maAttachment) {
        mMaAttachment = maAttachment;
    }
}
