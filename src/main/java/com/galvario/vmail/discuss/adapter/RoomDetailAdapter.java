/*
 * Grouped RecyclerView adapter with a single group and no header or footer. It shows a fixed 13
 * child rows, all using the subuser_item layout. Each row is bound with the same avatar drawable
 * and a name built from a literal plus the row index.
 */
package com.galvario.vmail.discuss.adapter;

import android.content.Context;

import com.galvario.vmail.discuss.R;
import com.galvario.vmail.discuss.model.User;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.util.List;

public class RoomDetailAdapter extends GroupedRecyclerViewAdapter {

    private List<User> users;

    private static final int TYPE_MEMBER = 0;
    private static final int TYPE_INFO = 1;
    private static final int TYPE_SEARCH = 2;
    private static final int TYPE_NOTIFACTION = 3;
    private static final int TYPE_NICKNAMES = 4;
    private static final int TYPE_LEAVE = 5;

    public RoomDetailAdapter(Context context) {
        super(context);
    }

    public RoomDetailAdapter(Context context, boolean useBinding) {
        super(context, useBinding);
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is fixed and does not depend on the users list, so childPosition runs from 0
        // to 12.
        return 13;
    }


    @Override
    public boolean hasHeader(int groupPosition) {
        return false;
    }



    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    /**
     * Returns layout id 0 because hasHeader and hasFooter report false for every group.
     */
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
        // Returns the same layout for every view type, so all rows look alike.
        return R.layout.subuser_item;
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {

        holder.setImageResource(R.id.user_avatar_imageview, R.drawable.acount_icon);
        // The name is the literal followed by childPosition; for example, child 3 shows the
        // literal with "3" appended.
        holder.setText(R.id.user_name_textview, "张三" + childPosition);
    }

}
