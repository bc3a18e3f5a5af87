package com.net.eyou.contactdata.model;

import java.io.Serializable;

/**
 * A contact of the cloud address book, read from its vCard: its id (UID), name (N, or FN when
 * there is no N), e-mail, phone and organisation, the address of its vCard and whether it is
 * chosen in a picker.
 */
public class UserEntity implements Serializable {

    private String acct_id;
    private String rn;
    private String email;
    private String phone;
    private String org;
    private String path;
    private boolean selected;

    public String getAcct_id() {
        return acct_id;
    }

    public void setAcct_id(String acct_id) {
        this.acct_id = acct_id;
    }

    public String getRn() {
        return rn;
    }

    public void setRn(String rn) {
        this.rn = rn;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
