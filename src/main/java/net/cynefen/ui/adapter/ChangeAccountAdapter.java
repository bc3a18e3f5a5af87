/*
 * Shows a list of accounts in a list view, one row per account. Each row is a recycled or newly
 * inflated item view, filled from the account at that position. A tick is shown when the row's
 * e-mail equals the stored current e-mail. The constructor and notifyData set the same three
 * fields, and notifyData then redraws the attached views, so the list and the current e-mail can
 * be swapped without a new adapter.
 */
package net.cynefen.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.app.R;
import net.cynefen.ares.framework.view.CircleImageView;

/**
 * The signed-in accounts, one row each with avatar, name and e-mail; the current account's row is
 * ticked.
 */
public class ChangeAccountAdapter extends BaseAdapter {
    private Context mContext;
    private List<Account> mAccounts;
    private String mCurrentEmail;

    public ChangeAccountAdapter(Context context, List<Account> accounts, String currentEmail) {
        mContext = context;
        mAccounts = accounts;
        mCurrentEmail = currentEmail;
    }

    /**
     * Keeps the given list by reference rather than copying it, then asks every attached view to
     * rebind through getView.
     */
    public void notifyData(Context context, List<Account> accounts, String currentEmail) {
        mContext = context;
        mAccounts = accounts;
        mCurrentEmail = currentEmail;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAccounts.size();
    }

    @Override
    public Account getItem(int position) {
        return mAccounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow row order and do not stay with an account
        // when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old contents, so every view in it is set below, including the
        // tick's visibility.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_change_account, parent, false);
        Account account = mAccounts.get(position);
        ((CircleImageView) view.findViewById(R.id.img_change_account_avatar))
                .setImageDrawable(CircleImageView.createTextDrawable(account.getEmail(), account.getNickName()));
        ((TextView) view.findViewById(R.id.tv_change_account_name)).setText(account.getNickName());
        ((TextView) view.findViewById(R.id.tv_change_account_email)).setText(account.getEmail());
        ((ImageView) view.findViewById(R.id.img_change_account_current))
                .setVisibility(account.getEmail().equals(mCurrentEmail) ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
