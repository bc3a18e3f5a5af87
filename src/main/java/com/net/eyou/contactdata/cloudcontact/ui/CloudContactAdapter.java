/*
 * Binds either WebDAV folders or contacts into item_cloud_contact rows. When mUsers is set it
 * gives both the item count and each row's contact, and mResources is only handed on to the item
 * listener; otherwise every row is a folder from mResources. Listeners are read when a row is
 * tapped, so a setter takes effect without rebinding. The check-box visibility and a contact's
 * tick are read only when a row is bound, so changing them shows only after the rows are bound
 * again.
 */
package com.net.eyou.contactdata.cloudcontact.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.net.eyou.contactdata.R;
import com.net.eyou.contactdata.model.UserEntity;
import com.thegrizzlylabs.sardineandroid.DavResource;

import java.util.List;

/**
 * Rows of the cloud address book: its folders, or the contacts of an open folder (name and
 * e-mail, a write-mail button, and a check box when contacts are being picked). Tapping a row
 * goes to the item listener; a long press on a contact asks the delete listener.
 */
public class CloudContactAdapter extends RecyclerView.Adapter<CloudContactAdapter.ViewHolder> {

    /**
     * Gets taps on contact rows while contacts are being picked, with the row's position at the
     * moment of the tap.
     */
    public interface OnchbosClickListener {
        void OnchbosClick(RecyclerView.ViewHolder holder, int position);
    }

    /**
     * The id passed is that of the tapped write button, R.id.cloud_contact_write.
     */
    public interface OnWriteClickListener {
        void OnWriteClick(RecyclerView.ViewHolder holder, int position, int id);
    }

    /**
     * Fired only by a long press on a contact row.
     */
    public interface OnDeleteListener {
        void OnDelete(RecyclerView.ViewHolder holder, int position);
    }

    public interface OnIsshowListener {
        void OnIsshowClick(int position);
    }

    private final Context mContext;
    private final List<DavResource> mResources;
    /**
     * A null entry in this list makes that row a folder row, read from mResources at the same
     * position.
     */
    private final List<UserEntity> mUsers;
    /**
     * Read at bind time for the check box's visibility and again at tap time to choose which
     * listener gets the tap.
     */
    private boolean mSelectable;
    private boolean mImEnable;
    private final OnchbosClickListener mOnchbosClickListener;
    private OnItemClickListener mOnItemClickListener;
    private OnWriteClickListener mOnWriteClickListener;
    private OnDeleteListener mOnDeleteListener;
    private OnIsshowListener mOnIsshowListener;

    public CloudContactAdapter(Context context, List<DavResource> resources) {
        this(context, resources, null, false, null);
    }

    public CloudContactAdapter(Context context, List<DavResource> resources, List<UserEntity> users) {
        this(context, resources, users, false, null);
    }

    /**
     * Unlike the other listeners, the check-box listener is fixed here and has no setter.
     */
    public CloudContactAdapter(Context context, List<DavResource> resources, List<UserEntity> users, boolean selectable,
                               OnchbosClickListener onchbosClickListener) {
        mContext = context;
        mResources = resources;
        mUsers = users;
        mSelectable = selectable;
        mOnchbosClickListener = onchbosClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setmOnWriteClickListener(OnWriteClickListener listener) {
        mOnWriteClickListener = listener;
    }

    public void setmOnDeleteListener(OnDeleteListener listener) {
        mOnDeleteListener = listener;
    }

    public void setOnIsshowListener(OnIsshowListener listener) {
        mOnIsshowListener = listener;
    }

    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
    }

    public void setImEnable(boolean imEnable) {
        mImEnable = imEnable;
    }

    /**
     * E-mail addresses whose contacts show as chosen, ticked once here so that a contact unticked
     * later stays unticked when its row is bound again.
     */
    public void setmSelectContacts(List<String> selectContacts) {
        // Matching uses List.contains, so an address must equal the contact's e-mail exactly,
        // including case; rows already on screen keep their old tick until they are bound again.
        if (mUsers != null && selectContacts != null) {
            for (UserEntity user : mUsers) {
                if (user.getEmail() != null && selectContacts.contains(user.getEmail())) {
                    user.setSelected(true);
                }
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_cloud_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null user marks a folder row.
        UserEntity user = mUsers == null ? null : mUsers.get(position);
        if (user == null) {
            holder.name.setText(mResources.get(position).getName());
            holder.email.setVisibility(View.GONE);
            holder.write.setVisibility(View.GONE);
            // Every view the contact branch shows is hidden here, because a recycled holder may
            // come from a contact row.
            holder.select.setVisibility(View.GONE);
        } else {
            // An N value such as "Doe;John;;;" becomes "Doe John   " and then "Doe John" after
            // trim.
            holder.name.setText(user.getRn() == null ? "" : user.getRn().replace(";", " ").trim());
            holder.email.setText(user.getEmail());
            holder.email.setVisibility(View.VISIBLE);
            holder.write.setVisibility(user.getEmail() == null ? View.GONE : View.VISIBLE);
            holder.select.setVisibility(mSelectable ? View.VISIBLE : View.GONE);
            // Set on every bind because holders are reused; without it a recycled row would keep
            // the previous contact's tick.
            holder.select.setChecked(user.isSelected());
        }
        holder.itemView.setOnClickListener(view -> {
            // The position is read at tap time rather than captured at bind, so it stays right
            // after items move; it is RecyclerView.NO_POSITION while the row is being removed.
            int at = holder.getBindingAdapterPosition();
            if (user != null && mSelectable && mOnchbosClickListener != null) {
                mOnchbosClickListener.OnchbosClick(holder, at);
            } else if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, at, mResources, user);
            }
        });
        holder.write.setOnClickListener(view -> {
            if (mOnWriteClickListener != null) {
                mOnWriteClickListener.OnWriteClick(holder, holder.getBindingAdapterPosition(), view.getId());
            }
        });
        holder.itemView.setOnLongClickListener(view -> {
            if (user == null || mOnDeleteListener == null) {
                // Returning false leaves the long press unconsumed for folder rows or when no
                // delete listener is set.
                return false;
            }
            mOnDeleteListener.OnDelete(holder, holder.getBindingAdapterPosition());
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // The users' size wins when a user list is set; with neither list it is 0.
        return mUsers != null ? mUsers.size() : mResources == null ? 0 : mResources.size();
    }

    /**
     * Looks up the row's four child views once, when the row is inflated.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView email;
        final View write;
        final CheckBox select;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.cloud_contact_name);
            email = itemView.findViewById(R.id.cloud_contact_email);
            write = itemView.findViewById(R.id.cloud_contact_write);
            select = itemView.findViewById(R.id.cb_user_select);
        }
    }
}
