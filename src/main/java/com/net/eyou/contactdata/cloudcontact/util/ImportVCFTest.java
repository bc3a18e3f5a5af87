package com.net.eyou.contactdata.cloudcontact.util;

import com.net.eyou.contactdata.model.UserEntity;

/**
 * Reads a contact from a vCard's text.
 */
public class ImportVCFTest {

    /**
     * The contact of the first vCard in the text: UID, N (FN when there is none), the first
     * EMAIL, TEL and ORG. Folded lines are joined and escaped characters unescaped.
     */
    public static UserEntity importVCFContact1(String vcard) {
        UserEntity user = new UserEntity();
        String fullName = null;
        for (String line : vcard.replaceAll("\r?\n[ \t]", "").split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon).split(";")[0].toUpperCase();
            if (name.contains(".")) {
                name = name.substring(name.lastIndexOf('.') + 1);
            }
            String value = line.substring(colon + 1).replace("\\,", ",").replace("\\n", "\n").replace("\\\\", "\\");
            if ("END".equals(name)) {
                break;
            } else if ("UID".equals(name)) {
                user.setAcct_id(value);
            } else if ("N".equals(name)) {
                user.setRn(value);
            } else if ("FN".equals(name)) {
                fullName = value;
            } else if ("EMAIL".equals(name) && user.getEmail() == null) {
                user.setEmail(value);
            } else if ("TEL".equals(name) && user.getPhone() == null) {
                user.setPhone(value);
            } else if ("ORG".equals(name)) {
                user.setOrg(value.replace(";", " ").trim());
            }
        }
        if (user.getRn() == null || user.getRn().replace(";", "").isEmpty()) {
            user.setRn(fullName);
        }
        return user;
    }
}
