/*
 * Holds one folder: its id, type, name, path, id string and flag, all fixed in the constructor.
 * Folders link into a tree through a parent reference and a child list. addChild and setParent are
 * independent of each other, so building the tree takes both calls, one on each side. The unread
 * count and last refresh time are mutable fields set from outside.
 */
package net.cynefen.ares.mail.model;

import java.util.ArrayList;
import java.util.List;

public class MailFolderBean implements MailFolder {
    private long mId;
    private Type mType;
    private String mName;
    private String mPath;
    private String mMaId;
    private long mFlag;
    private MailFolder mParent;
    /**
     * Starts empty. getChildren returns this same list, so changes made through it show here.
     */
    private List<MailFolder> mChildren = new ArrayList<>();
    private long mLastRefreshTime;
    private int mUnreadCount;

    public MailFolderBean(long id, Type type, String name, String path, String maId, long flag) {
        mId = id;
        mType = type;
        mName = name;
        mPath = path;
        mMaId = maId;
        mFlag = flag;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public Type getType() {
        return mType;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public String getMaId() {
        return mMaId;
    }

    @Override
    public long getFlag() {
        return mFlag;
    }

    @Override
    public List<MailFolder> getChildren() {
        return mChildren;
    }

    @Override
    public void addChild(MailFolder child) {
        // Does not set the child's parent; setParent must be called on the child separately.
        mChildren.add(child);
    }

    @Override
    public MailFolder getParent() {
        return mParent;
    }

    @Override
    public void setParent(MailFolder parent) {
        mParent = parent;
    }

    @Override
    public void setLastRefreshTime(long time) {
        mLastRefreshTime = time;
    }

    @Override
    public int getUnreadCount() {
        return mUnreadCount;
    }

    @Override
    public void setUnreadCount(int unreadCount) {
        mUnreadCount = unreadCount;
    }

    @Override
    public String toString() {
        // Type then path; for example, a sent folder whose path is Sent prints "SENT:Sent".
        return mType + ":" + mPath;
    }
}
