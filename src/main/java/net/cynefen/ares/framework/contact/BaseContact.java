package net.cynefen.ares.framework.contact;

/**
 * A mail contact of one account: address, name and a weight that grows as the user deals with it.
 */
public class BaseContact {
    private String mEmail;
    private String mName;
    private int mWeight;

    public BaseContact(String email, String name, int weight) {
        mEmail = email;
        mName = name;
        mWeight = weight;
    }

    public String getEmail() {
        return mEmail;
    }

    /**
     * The name, or the part of the address before '@' when there is none.
     */
    public String getDisplayName() {
        if (mName != null && mName.trim().length() > 0) {
            return mName;
        }
        int at = mEmail.indexOf('@');
        return at > 0 ? mEmail.substring(0, at) : mEmail;
    }
}
