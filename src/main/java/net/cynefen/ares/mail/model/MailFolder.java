package net.cynefen.ares.mail.model;

import java.util.List;

/**
 * A mail folder. Special folders carry their Type; its value is also used as the folder id of
 * the default folder beans.
 */
public interface MailFolder {
    String DEFAULT_MA_ID = null;

    enum Type {
        NORMAL(0),
        INBOX(1),
        OUTBOX(2),
        SENT(3),
        DRAFT(4),
        TRASH(5),
        SPAM(6);

        private final int mValue;

        Type(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static Type getTypeByValue(int value) {
            for (Type type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return NORMAL;
        }
    }

    long getId();

    Type getType();

    String getName();

    String getPath();

    String getMaId();

    long getFlag();

    List<MailFolder> getChildren();

    void addChild(MailFolder child);

    MailFolder getParent();

    void setParent(MailFolder parent);

    void setLastRefreshTime(long time);

    int getUnreadCount();

    void setUnreadCount(int unreadCount);
}
