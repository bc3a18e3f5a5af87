package com.net.eyou.contactdata.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.net.eyou.contactdata.cloudcontact.ui.CloudContactFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.contact.LocalContact;
import net.cynefen.ares.account.contact.LocalContactManager;
import net.cynefen.ares.app.R;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.contact.BaseContactManager;

/**
 * The contacts tab: the local contacts, then the contacts gathered from the default account's
 * mail (heaviest first), read again each time the tab is shown. An account with CardDAV gets a
 * first row that shows the cloud address book (CloudContactFragment) in the list's place; back
 * returns to the list.
 */
public class ContactsListFragment extends Fragment {

    private ListView mList;
    private View mCloud;
    private ArrayAdapter<String> mAdapter;
    private boolean mHasCloud;

    private final OnBackPressedCallback mCloudBack = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            closeCloud();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_contacts_list, container, false);
        mList = root.findViewById(R.id.contacts_list);
        mCloud = root.findViewById(R.id.contacts_cloud);
        mAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener((parent, view, position, id) -> {
            if (mHasCloud && position == 0) {
                openCloud();
            }
        });
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), mCloudBack);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isHidden()) {
            loadContacts();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mCloudBack.setEnabled(!hidden && mCloud.getVisibility() == View.VISIBLE);
        if (!hidden) {
            loadContacts();
        }
    }

    private void loadContacts() {
        Account account = AccountManager.getInstance(getActivity()).getDefaultAccount();
        List<String> rows = new ArrayList<>();
        mHasCloud = account.getHas_carddav();
        if (mHasCloud) {
            rows.add(getString(R.string.contacts_cloud_address_book));
        }
        Set<String> listed = new HashSet<>();
        List<LocalContact> localContacts = LocalContactManager.getInstance(getActivity()).getAllContacts();
        if (localContacts != null) {
            for (LocalContact contact : localContacts) {
                rows.add(contact.getReal_name() + "  " + contact.getContact_email());
                listed.add(contact.getContact_email());
            }
        }
        BaseContactManager.getInstance().searchContact("", account.getEmail(), contacts -> mList.post(() -> {
            for (BaseContact contact : contacts) {
                if (listed.add(contact.getEmail())) {
                    rows.add(contact.getDisplayName() + "  " + contact.getEmail());
                }
            }
            mAdapter.clear();
            mAdapter.addAll(rows);
        }));
    }

    private void openCloud() {
        mList.setVisibility(View.GONE);
        mCloud.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction().add(R.id.contacts_cloud, new CloudContactFragment()).commitNow();
        mCloudBack.setEnabled(true);
    }

    private void closeCloud() {
        getChildFragmentManager().beginTransaction()
                .remove(getChildFragmentManager().findFragmentById(R.id.contacts_cloud)).commitNow();
        mCloud.setVisibility(View.GONE);
        mList.setVisibility(View.VISIBLE);
        mCloudBack.setEnabled(false);
    }
}
