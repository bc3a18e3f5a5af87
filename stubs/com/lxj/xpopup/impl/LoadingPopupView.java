/*
 * Stand-in for XPopup's LoadingPopupView (com.lxj:xpopup is not served): a spinner with a title.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;

public class LoadingPopupView extends BasePopupView {
    private final String mTitle;

    public LoadingPopupView(Context context, String title) {
        super(context);
        mTitle = title;
    }

    /**
     * The title is fixed once built; XPopup's LoadingPopupView can change it with setTitle.
     */
    @Override
    protected void onCreate() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.addView(new ProgressBar(getContext()));
        TextView title = new TextView(getContext());
        title.setText(mTitle);
        layout.addView(title);
        addView(layout);
    }
}
