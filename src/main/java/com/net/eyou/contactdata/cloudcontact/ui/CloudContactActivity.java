package com.net.eyou.contactdata.cloudcontact.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Shows the cloud address book (CloudContactFragment). The extra "selectable" lets contacts be
 * picked, with the e-mail addresses of "select_mails" chosen already.
 */
public class CloudContactActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            CloudContactFragment fragment = new CloudContactFragment();
            fragment.setSelectable(getIntent().getBooleanExtra("selectable", false));
            ArrayList<String> mails = getIntent().getStringArrayListExtra("select_mails");
            fragment.setPreSelectMails(mails == null ? new ArrayList<>() : mails);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
