/*
 * Shows a prompt screen whose text is built from two string resources, and closes when its single
 * button is tapped. initView looks up the two views, initData fills the text, and setListener
 * wires the button, so the views must be found before the other two hooks use them.
 */
package net.cynefen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.cynefen.ares.app.R;
import net.cynefen.ares.framework.base.BaseActivity;

public class No35MailPushPromptActivity extends BaseActivity {
    private Button mSureBt;
    private TextView mPromptTv;

    /**
     * Static launcher so callers need not build the Intent themselves.
     */
    public static void action(Context context) {
        context.startActivity(new Intent(context, No35MailPushPromptActivity.class));
    }

    @Override
    public void initView() {
        mSureBt = findViewById(net.cynefen.ares.app.R.id.bt_sure);
        mPromptTv = findViewById(net.cynefen.ares.app.R.id.tv_prompt);
    }

    @Override
    public void initData() {
        // Joins two resources into HTML: the first as plain text, the second bold with a font size
        // attribute.
        mPromptTv.setText(Html.fromHtml(getString(R.string.no_35mail_push_prompt_2) + "<b>" + "<font size='32'>" + getString(R.string.no_35mail_push_prompt_3) + "</font>" + "</b>"));
    }

    @Override
    public void setListener() {
        mSureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes this screen; nothing is saved.
                finish();
            }
        });
    }

    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {
        return net.cynefen.ares.app.R.layout.activity_no_35mail_push_prompt;
    }
}
