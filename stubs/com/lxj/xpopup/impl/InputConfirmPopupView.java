/*
 * Stand-in for XPopup's InputConfirmPopupView (com.lxj:xpopup is not served): a title, a text
 * field with content and hint, and a confirm button that hands the text to the listener.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

public class InputConfirmPopupView extends BasePopupView {
    private final String mTitle;
    private final String mContent;
    private final String mHint;
    private final OnInputConfirmListener mListener;
    private EditText mEditText;

    public InputConfirmPopupView(Context context, String title, String content, String hint, OnInputConfirmListener listener) {
        super(context);
        mTitle = title;
        mContent = content;
        mHint = hint;
        mListener = listener;
    }

    @Override
    protected void onCreate() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(mTitle);
        layout.addView(title);
        mEditText = new EditText(getContext());
        mEditText.setText(mContent);
        mEditText.setHint(mHint);
        layout.addView(mEditText);
        // Only a confirm button, whereas XPopup's input popup also has a cancel button; this one
        // closes without confirming only by back or, if allowed, a touch outside.
        Button confirm = new Button(getContext());
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> {
            dismiss();
            mListener.onConfirm(mEditText.getText().toString());
        });
        layout.addView(confirm);
        addView(layout);
    }
}
