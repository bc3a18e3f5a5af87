/*
 * Stand-in for XPopup's bottom and centre list popups (com.lxj:xpopup is not served): a title and
 * one row per item; a tap closes the popup and tells the listener the row.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class ListPopupView extends BasePopupView {
    private final String mTitle;
    private final String[] mData;
    private final OnSelectListener mListener;
    private ListView mListView;

    public ListPopupView(Context context, String title, String[] data, OnSelectListener listener) {
        super(context);
        mTitle = title;
        mData = data;
        mListener = listener;
    }

    @Override
    protected void onCreate() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(mTitle);
        layout.addView(title);
        mListView = new ListView(getContext());
        mListView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, mData));
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            mListener.onSelect(position, mData[position]);
        });
        layout.addView(mListView);
        addView(layout);
    }
}
