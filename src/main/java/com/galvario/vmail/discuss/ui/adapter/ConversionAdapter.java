/*
 * A grouped RecyclerView adapter over a list of dialogs with no headers or footers. getGroupCount
 * returns 0, and getChildrenCount reports the size of a dialog list that starts empty. Every
 * layout method returns 0 whatever the view type, and the bind methods leave holders untouched.
 */
package com.galvario.vmail.discuss.ui.adapter;

import android.content.Context;

import com.galvario.vmail.discuss.model.Dialog;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ConversionAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Starts empty and nothing in this class adds to it, so getChildrenCount returns 0 for every
     * group position.
     */
    private List<Dialog> dialogList = new ArrayList<Dialog>();

    public ConversionAdapter(Context context) {
        super(context);
    }

    @Override
    public int getGroupCount() {
        return 0;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return false;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group would report the same count, since groupPosition is not used.
        return dialogList.size();
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return 0;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return 0;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {

    }
}
