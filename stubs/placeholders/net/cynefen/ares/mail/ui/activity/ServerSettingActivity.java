/*
 * Placeholder for the mail module's IMAP/SMTP settings screen (net.cynefen.ares.mail.ui.activity.ServerSettingActivity),
 * which is not in this tree: only the member its caller uses (AccountSettingFragment opens it for
 * an account). The screen itself shows a placeholder.
 */
package net.cynefen.ares.mail.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ServerSettingActivity extends AppCompatActivity {
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_EDITABLE = "editable";

    public static void actionServerSetting(Context context, String email, boolean editable) {
        Intent intent = new Intent(context, ServerSettingActivity.class);
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_EDITABLE, editable);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView placeholder = new TextView(this);
        placeholder.setText("server settings");
        setContentView(placeholder);
    }
}
