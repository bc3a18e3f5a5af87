/*
 * Keeps the picks as an address-to-name map. The map is seeded from the intent and updated by the
 * fragment's selectContactsbyCloud callback, and each call rewrites the activity result.
 */
package com.net.eyou.contactdata.cloudcontact.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.net.eyou.contactdata.model.UserEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Shows the cloud address book (CloudContactFragment). The extra "selectable" lets contacts be
 * picked, with the e-mail addresses of "select_mails" chosen already; the chosen addresses and
 * names go back as the result's "select_mails" and "select_names".
 */
public class CloudContactActivity extends AppCompatActivity implements CloudContactFragment.SelectCallackListener {

    /**
     * Insertion order keeps the two result lists aligned, so the nth name belongs to the nth
     * address. Pre-selected addresses start with an empty name.
     */
    private final LinkedHashMap<String, String> mSelected = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> mails = getIntent().getStringArrayListExtra("select_mails");
        if (mails != null) {
            for (String mail : mails) {
                mSelected.put(mail, "");
            }
        }
        // The fragment is added only on first creation; after re-creation the restored fragment is
        // kept.
        if (savedInstanceState == null) {
            CloudContactFragment fragment = new CloudContactFragment();
            fragment.setSelectable(getIntent().getBooleanExtra("selectable", false));
            fragment.setPreSelectMails(mails == null ? new ArrayList<>() : mails);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void selectContactsbyCloud(UserEntity selectContacts) {
        if (selectContacts.isSelected()) {
            // Selecting an address again replaces its name. Semicolons are stripped from rn, so
            // "Doe;John;" becomes "DoeJohn", and a null rn gives "".
            mSelected.put(selectContacts.getEmail(), selectContacts.getRn() == null ? "" : selectContacts.getRn().replace(";", ""));
        } else {
            mSelected.remove(selectContacts.getEmail());
        }
        // The result is reset after every change, so finishing at any point returns the current
        // choice.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_mails", new ArrayList<>(mSelected.keySet()))
                .putStringArrayListExtra("select_names", new ArrayList<>(mSelected.values())));
    }
}
