package net.cynefen.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.app.R;
import net.cynefen.ui.activity.DisplayFragmentWithBackBtnActivity;
import net.cynefen.ui.activity.DisplayFragmentWithBackBtnEnum;

/**
 * The settings tab: the default account's row opens its settings (AccountSettingFragment), the
 * row below switches, adds or removes accounts (ChangeAccountFragment), each on a page with a back
 * button.
 */
public class SettingFragment extends Fragment {

    private TextView mAccountName;
    private TextView mAccountEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setting, container, false);
        mAccountName = root.findViewById(R.id.setting_account_name);
        mAccountEmail = root.findViewById(R.id.setting_account_email);
        root.findViewById(R.id.setting_account).setOnClickListener(v -> display(DisplayFragmentWithBackBtnEnum.ACCOUNT_SETTING));
        root.findViewById(R.id.setting_change_account).setOnClickListener(v -> display(DisplayFragmentWithBackBtnEnum.CHANGE_ACCOUNT));
        return root;
    }

    /**
     * The default account may have changed on the account pages, so its row is filled on each
     * return.
     */
    @Override
    public void onResume() {
        super.onResume();
        Account account = AccountManager.getInstance(getActivity()).getDefaultAccount();
        if (account != null) {
            mAccountName.setText(account.getNickName());
            mAccountEmail.setText(account.getEmail());
        }
    }

    private void display(DisplayFragmentWithBackBtnEnum page) {
        Account account = AccountManager.getInstance(getActivity()).getDefaultAccount();
        Bundle arguments = new Bundle();
        arguments.putString(AccountSettingFragment.EXTRA_ACCOUNT_UUID, account.getEmail());
        DisplayFragmentWithBackBtnActivity.actionDisplay(getActivity(), page, arguments);
    }
}
