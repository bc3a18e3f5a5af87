/*
 * Maps the localcontact table for ORMLite: the database generates id on insert, contact_email may
 * not be null, real_name may.
 */
package net.cynefen.ares.account.contact;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A contact kept on the phone, one row per email.
 */
@DatabaseTable(tableName = "localcontact")
public class LocalContact {

    /**
     * Stays 0 until ORMLite inserts the row and writes the generated key back here.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "contact_email", canBeNull = false)
    private String contact_email;
    @DatabaseField(columnName = "real_name")
    private String real_name;

    /**
     * ORMLite needs a no-argument constructor to build the objects it reads.
     */
    public LocalContact() {
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContact_email() {
        return contact_email;
    }

    public void setContact_email(String contact_email) {
        this.contact_email = contact_email;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }
}
