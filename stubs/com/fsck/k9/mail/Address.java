/*
 * Stand-in for com.fsck.k9.mail.Address of the K-9 mail library (not served on Maven Central): an
 * email address with an optional display name. Only the members the project calls.
 */
package com.fsck.k9.mail;

public class Address {
    private final String address;
    private final String personal;

    public Address(String address, String personal) {
        this.address = address;
        this.personal = personal;
    }

    public String getAddress() {
        return address;
    }

    public String getPersonal() {
        return personal;
    }

    @Override
    public String toString() {
        return personal == null || personal.isEmpty() ? address : personal + " <" + address + ">";
    }
}
