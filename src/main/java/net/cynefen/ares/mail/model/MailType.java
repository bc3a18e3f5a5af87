package net.cynefen.ares.mail.model;

/**
 * Kind of mail handed to the server append; code() is the value passed on.
 */
public enum MailType {
    NORMAL(0),
    DRAFT(1),
    SENT(2);

    private final int mCode;

    MailType(int code) {
        mCode = code;
    }

    public int code() {
        return mCode;
    }
}
