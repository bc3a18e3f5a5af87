/*
 * Reads the launching intent's extras once in onCreate and writes them into four text views. Name
 * and e-mail come from string extras; phone and organisation come only from the serialized
 * UserEntity, so without "userBean" those two views keep their layout text.
 */
package com.net.eyou.contactdata.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.net.eyou.contactdata.R;
import com.net.eyou.contactdata.model.UserEntity;

/**
 * A contact's details: name, e-mail, phone and organisation from the extras "contact_name",
 * "contact_email" and "userBean".
 */
public class ContactInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        UserEntity user = (UserEntity) getIntent().getSerializableExtra("userBean");
        // A vCard N value such as "Doe;John;;;" shows as "Doe John", and a missing name shows as
        // empty instead of failing on replace.
        String name = getIntent().getStringExtra("contact_name");
        ((TextView) findViewById(R.id.contact_info_name)).setText(name == null ? "" : name.replace(";", " ").trim());
        ((TextView) findViewById(R.id.contact_info_email)).setText(getIntent().getStringExtra("contact_email"));
        if (user != null) {
            ((TextView) findViewById(R.id.contact_info_phone)).setText(user.getPhone());
            ((TextView) findViewById(R.id.contact_info_org)).setText(user.getOrg());
        }
    }
}
