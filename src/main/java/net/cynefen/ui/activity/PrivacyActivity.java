/*
 * Asks the user to accept a privacy notice shown in a web view. The page address comes from
 * MailConfigManager. Tapping agree stores a true "isagree" flag in GMMKV and closes this screen.
 * Tapping disagree opens a confirmation dialog: confirming closes the whole task without storing
 * the flag, and cancelling returns to the notice.
 */
package net.cynefen.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.mmkv.GMMKV;
import net.cynefen.ares.framework.view.MessageDialog;
import net.cynefen.ares.mail.ui.view.MessageWebView;

public class PrivacyActivity extends AppCompatActivity {

    MessageWebView web_privcay;
    Button tv_privacy_y;
    Button tv_privacy_n;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(net.cynefen.ares.app.R.layout.activity_privacy);
        web_privcay = findViewById(net.cynefen.ares.app.R.id.web_privcay);
        tv_privacy_y = findViewById(net.cynefen.ares.app.R.id.tv_privacy_y);
        tv_privacy_n = findViewById(net.cynefen.ares.app.R.id.tv_privacy_n);
        // The address is loaded exactly as the configuration returns it.
        String url = MailConfigManager.getInstance().getTipUrl();
        web_privcay.loadUrl(url);
        tv_privacy_y.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written before finishing so the stored agreement is in place by the time the
                // next screen is shown.
                GMMKV.encode("isagree", true);
                PrivacyActivity.this.finish();
            }
        });
        tv_privacy_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MessageDialog.Builder(PrivacyActivity.this)
                        .setTitle("提示")
                        .setMessage("不同意将无法使用该应用的功能")
                        .setConfirm("确定")
                        .setCancel("取消")
                        .setListener(new MessageDialog.OnListener() {

                            @Override
                            public void onConfirm( Dialog dialog) {
                                // finishAffinity also closes the activities below this one in the
                                // task, so declining leaves the app rather than returning to an
                                // earlier screen.
                                PrivacyActivity.this.finishAffinity();
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                // Dismissing keeps the user on the notice so they can still agree.
                                dialog.dismiss();
                            }

                        })
                        .show();
            }
        });
    }
}
