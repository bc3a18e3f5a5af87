/*
 * Holds a display name and an address fixed at construction, with no setters. toString gives "Ann
 * <a@b>", or just "<a@b>" when the name is null or empty.
 */
package net.cynefen.ares.mail.model;

public class MailAddressBean implements MailAddress {
    private String mName;
    private String mAddress;

    public MailAddressBean(String name, String address) {
        mName = name;
        mAddress = address;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getAddress() {
        return mAddress;
    }

    @Override
    public String toString() {
        return mName == null || mName.length() == 0 ? "<" + mAddress + ">" : mName + " <" + mAddress + ">";
    }
}
