/*
 * Paged list adapter for the conversation list. Each row shows a Dialog's subject, preview, modify
 * date, unread badge and avatar, which is loaded with Glide behind a launcher-icon placeholder.
 * The diff callback matches items by Vid and compares contents by id. Tapping a row zeroes the
 * in-memory unread count, opens the discussion through the DiscussManager singleton (which records
 * the VID), and hides the badge.
 */
package com.galvario.vmail.discuss.board.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.galvario.vmail.discuss.DiscussManager;
import com.galvario.vmail.discuss.R;
import com.galvario.vmail.discuss.model.Dialog;
import com.bumptech.glide.Glide;

import net.cynefen.ares.framework.view.CircleImageView;

public class ConversionAdapter extends PagedListAdapter<Dialog, ConversionAdapter.ViewHolder> {

    private RecyclerView recyclerView;
    private Context mContext;

    /**
     * Static so it can be passed to the super constructor. areItemsTheSame uses TextUtils.equals,
     * so two null vids count as the same item. areContentsTheSame calls equals on the old id, so
     * that id must be non-null.
     */
    private static DiffUtil.ItemCallback<Dialog> diffCallBack = new DiffUtil.ItemCallback<Dialog>() {
        @Override
        public boolean areItemsTheSame(Dialog oldItem, Dialog newItem) {
            return TextUtils.equals(oldItem.getVid(), newItem.getVid());
        }

        @Override
        public boolean areContentsTheSame(Dialog oldItem, Dialog newItem) {
            return oldItem.getId().equals(newItem.getId());
        }
    };

    public ConversionAdapter(Context context) {
        super(diffCallBack);
        this.mContext = context;
    }

    @Override
    public ConversionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's XML layout attributes are not applied.
        View view = View.inflate(mContext, R.layout.item_conversions, null);
        return new ConversionAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConversionAdapter.ViewHolder holder, int position) {
        Dialog dialog = getItem(position);
        holder.sender.setText(dialog.getSubject());
        holder.subject.setText(dialog.getPreview());
        holder.time.setText(dialog.getModifyDate());
        // The badge shows only for a positive count; zero or below hides it with GONE, which frees
        // its space.
        if (dialog.getUnread() > 0) {
            holder.unread.setText(dialog.getUnread() + "");
            holder.unread.setVisibility(View.VISIBLE);
        } else {
            holder.unread.setVisibility(View.GONE);
        }

        Glide.with(mContext).load(dialog.getDialogPhoto())
                .placeholder(net.cynefen.ares.framework.R.drawable.ic_launcher).into(holder.vAvatar);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changes only the Dialog object in memory. The badge becomes INVISIBLE, which
                // keeps its space, unlike the GONE used in binding.
                dialog.setUnread(0);
                DiscussManager.getInstance().showDiscussActivity(dialog);
                holder.unread.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Field names do not match what is shown: sender shows the subject and subject shows the
     * preview.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView vAvatar;
        TextView sender, subject, time, unread;

        public ViewHolder(View itemView) {
            super(itemView);
            vAvatar = itemView.findViewById(R.id.image_maildisscuss_item_avatar);
            time = itemView.findViewById(R.id.text_maildisscuss_item_date);
            sender = itemView.findViewById(R.id.text_maildisscuss_item_sender);
            subject = itemView.findViewById(R.id.text_maildisscuss_item_subject);
            unread = itemView.findViewById(R.id.text_maildisscuss_item_unread);
        }
    }
}
