/*
 * Grid cell adapter for a page of text emoticons. It builds on EmoticonsAdapter, which provides
 * mData, mInflater, the click listener and the sizing fields. getView recycles cells through a
 * ViewHolder tag, fills in the text, and attaches a click listener that reports the entity, the
 * EMOTICON_CLICK_TEXT style and whether the cell is the delete button. updateUI then sets each
 * cell's height from the grandparent's measured height divided by the page's line count, clamped
 * between a minimum and a maximum.
 */
package com.galvario.vmail.discuss.board.common.adapter.emoticonadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvario.chat.board.adpater.EmoticonsAdapter;
import com.galvario.chat.board.data.EmoticonEntity;
import com.galvario.chat.board.data.EmoticonPageEntity;
import com.galvario.chat.board.interfaces.EmoticonClickListener;
import com.galvario.vmail.discuss.R;
import com.galvario.vmail.discuss.board.common.Constants;

/**
 * 文本表情 适配器
 */
public class TextEmoticonsAdapter extends EmoticonsAdapter<EmoticonEntity> {

    public TextEmoticonsAdapter(Context context, EmoticonPageEntity emoticonPageEntity, EmoticonClickListener onEmoticonClickListener) {
        super(context, emoticonPageEntity, onEmoticonClickListener);
    }

    /**
     * The delete-button position only gets its background. Other positions show the entity's
     * content when the entity is non-null.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TextEmoticonsAdapter.ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new TextEmoticonsAdapter.ViewHolder();
            convertView = mInflater.inflate(R.layout.item_emoticon_text, null);
            viewHolder.rootView = convertView;
            viewHolder.ly_root = convertView.findViewById(R.id.ly_root);
            viewHolder.tv_content = convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TextEmoticonsAdapter.ViewHolder) convertView.getTag();
        }

        final boolean isDelBtn = isDelBtn(position);
        // Fetched even for the delete button and passed unchanged to the click listener.
        final EmoticonEntity emoticonEntity = mData.get(position);

        if (isDelBtn) {
            viewHolder.ly_root.setBackgroundResource(R.drawable.bg_emoticon);
        } else {

            viewHolder.tv_content.setVisibility(View.VISIBLE);
            if (null != emoticonEntity) {
                viewHolder.tv_content.setText(emoticonEntity.getContent());
                viewHolder.ly_root.setBackgroundResource(R.drawable.bg_emoticon);
            }
        }

        // Rebound on every call so that a recycled view reports its current position's entity and
        // flag.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEmoticonClickListener != null) {
                    mOnEmoticonClickListener.onEmoticonClick(emoticonEntity, Constants.EMOTICON_CLICK_TEXT, isDelBtn);
                }
            }
        });
        updateUI(viewHolder, parent);
        return convertView;
    }

    protected void updateUI(TextEmoticonsAdapter.ViewHolder viewHolder, ViewGroup parent) {
        // 根据父布局高度和行数调整表情条目高度
        if (mDefalutItemHeight != mItemHeight) {
            viewHolder.tv_content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
        }

        // Set lazily on the first call and kept afterwards. Example: with mItemHeight 100 and
        // ratio 1.5, the max becomes 150 and the min becomes 100.
        mItemHeightMax = mItemHeightMax != 0 ? mItemHeightMax : (int) (mItemHeight * mItemHeightMaxRatio);
        mItemHeightMin = mItemHeightMin != 0 ? mItemHeightMin : mItemHeight;

        // Reads the grandparent's measured height, which is 0 before that view has been measured.
        int heightParent = ((View) parent.getParent()).getMeasuredHeight();

        // Example: a height of 600 over 3 lines gives 200, which is capped to 150; an unmeasured
        // parent gives 0, which is raised to the min of 100.
        int px = Math.max(Math.min(heightParent / mEmoticonPageEntity.getLine(), mItemHeightMax), mItemHeightMin);
        viewHolder.ly_root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px));
    }

    /**
     * Plain holder stored as the convertView tag, so lookups run only once per inflated view.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView tv_content;
        public LinearLayout ly_root;
    }
}
