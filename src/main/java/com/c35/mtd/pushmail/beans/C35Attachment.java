package com.c35.mtd.pushmail.beans;

/**
 * The 35 cloud (MA) view of an attachment: the MA ids, name, size and content id.
 */
public class C35Attachment {
    private String mMailId;
    private String mId;
    private String mFileName;
    private long mFileSize;
    private String mCid;

    public void setMailId(String mailId) {
        mMailId = mailId;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    public void setCid(String cid) {
        mCid = cid;
    }
}
