package com.net.eyou.contactdata.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.net.eyou.contactdata.cloudcontact.ui.CloudContactFragment;
import com.net.eyou.contactdata.util.network.ContactCallBack;
import com.net.eyou.contactdata.util.network.Protocol;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.contact.LocalContact;
import net.cynefen.ares.account.contact.LocalContactManager;
import net.cynefen.ares.app.R;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.mail.ui.activity.UserInfoActivity;

import okhttp3.Response;

/**
 * The contacts tab: the organisation's directory and the user's contacts. Its first view, read
 * again each time the tab is shown, lists: with CardDAV a row that shows the cloud address book
 * (CloudContactFragment) in the list's place; the top departments (getGroupList of "0"); the
 * mailing lists (getMailUserList); the local contacts, then the contacts gathered from the default
 * account's mail (heaviest first). A department opens its departments and people (getGroupList,
 * getUserList), a mailing list its members (getMailUserListinfo), a search from the box the
 * departments and people that match (searchGroupLIst, searchUserLIst in the account's domain);
 * back returns to the view before. A person opens UserInfoActivity for their address.
 */
public class ContactsListFragment extends Fragment {

    /**
     * A row of the list: its text and what a tap on it does.
     */
    private static class Row {
        final String text;
        final Runnable tap;

        Row(String text, Runnable tap) {
            this.text = text;
            this.tap = tap;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private ListView mList;
    private EditText mSearch;
    private View mCloud;
    private ArrayAdapter<Row> mAdapter;
    private Account mAccount;
    /**
     * What shows the view shown, and what showed the views before it (latest first).
     */
    private Runnable mShown = this::loadContacts;
    private final Deque<Runnable> mBefore = new ArrayDeque<>();
    /**
     * The rows of the view shown, by section; each section fills in when its answer comes.
     */
    private List<List<Row>> mSections;

    private final OnBackPressedCallback mCloudBack = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            closeCloud();
        }
    };

    private final OnBackPressedCallback mViewBack = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            mShown = mBefore.pop();
            setEnabled(!mBefore.isEmpty());
            mShown.run();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_contacts_list, container, false);
        mList = root.findViewById(R.id.contacts_list);
        mSearch = root.findViewById(R.id.contacts_search);
        mCloud = root.findViewById(R.id.contacts_cloud);
        mAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener((parent, view, position, id) -> mAdapter.getItem(position).tap.run());
        mSearch.setOnEditorActionListener((v, actionId, event) -> {
            String keyword = mSearch.getText().toString().trim();
            if (!keyword.isEmpty()) {
                open(() -> search(keyword));
            }
            return true;
        });
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), mViewBack);
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), mCloudBack);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isHidden()) {
            mShown.run();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mCloudBack.setEnabled(!hidden && mCloud.getVisibility() == View.VISIBLE);
        mViewBack.setEnabled(!hidden && !mBefore.isEmpty());
        if (!hidden) {
            mShown.run();
        }
    }

    private void loadContacts() {
        mAccount = AccountManager.getInstance(getActivity()).getDefaultAccount();
        List<List<Row>> view = newView(4);
        if (mAccount.getHas_carddav()) {
            fill(view, 0, Collections.singletonList(new Row(getString(R.string.contacts_cloud_address_book), this::openCloud)));
        }
        Protocol.getInstance(getActivity()).getGroupList(mAccount, "0", new Directory(view, 1, this::group));
        Protocol.getInstance(getActivity()).getMailUserList(mAccount, new Directory(view, 2, this::mailList));
        List<Row> rows = new ArrayList<>();
        Set<String> listed = new HashSet<>();
        List<LocalContact> localContacts = LocalContactManager.getInstance(getActivity()).getAllContacts();
        if (localContacts != null) {
            for (LocalContact contact : localContacts) {
                rows.add(person(contact.getReal_name(), contact.getContact_email()));
                listed.add(contact.getContact_email());
            }
        }
        BaseContactManager.getInstance().searchContact("", mAccount.getEmail(), contacts -> mList.post(() -> {
            for (BaseContact contact : contacts) {
                if (listed.add(contact.getEmail())) {
                    rows.add(person(contact.getDisplayName(), contact.getEmail()));
                }
            }
            fill(view, 3, rows);
        }));
    }

    private void showGroup(String id) {
        List<List<Row>> view = newView(2);
        Protocol.getInstance(getActivity()).getGroupList(mAccount, id, new Directory(view, 0, this::group));
        Protocol.getInstance(getActivity()).getUserList(mAccount, id, new Directory(view, 1, this::person));
    }

    private void showMailList(String email) {
        Protocol.getInstance(getActivity()).getMailUserListinfo(mAccount, email, new Directory(newView(1), 0, this::person));
    }

    private void search(String keyword) {
        List<List<Row>> view = newView(2);
        Protocol.getInstance(getActivity()).searchGroupLIst(mAccount, keyword, new Directory(view, 0, this::group));
        Protocol.getInstance(getActivity()).searchUserLIst(mAccount, keyword, 1, new Directory(view, 1, this::person));
    }

    private Row group(JSONObject group) {
        String id = group.getString("id");
        return new Row(group.getString("name") + "/", () -> open(() -> showGroup(id)));
    }

    private Row mailList(JSONObject list) {
        String email = list.getString("email");
        return new Row(getString(R.string.contacts_mail_list, email, list.getIntValue("members")), () -> open(() -> showMailList(email)));
    }

    private Row person(JSONObject user) {
        return person(user.getString("real_name"), user.getString("email"));
    }

    /**
     * A person's row: the contact's display name and the address.
     */
    private Row person(String name, String email) {
        String shown = BaseContactManager.getInstance().buildTempContact(email, name).getDisplayName();
        return new Row(shown + "  " + email, () -> startActivity(new Intent(getActivity(), UserInfoActivity.class).putExtra("email", email)));
    }

    private void open(Runnable view) {
        mBefore.push(mShown);
        mShown = view;
        mViewBack.setEnabled(true);
        view.run();
    }

    /**
     * A new view of that many sections, empty until their answers come.
     */
    private List<List<Row>> newView(int sections) {
        mSections = new ArrayList<>();
        for (int i = 0; i < sections; i++) {
            mSections.add(new ArrayList<>());
        }
        mAdapter.clear();
        return mSections;
    }

    /**
     * Shows the section's rows while their view is the one shown.
     */
    private void fill(List<List<Row>> view, int section, List<Row> rows) {
        if (view != mSections) {
            return;
        }
        view.set(section, rows);
        mAdapter.clear();
        for (List<Row> shown : view) {
            mAdapter.addAll(shown);
        }
    }

    /**
     * Fills a section with a row for each entry of a directory answer's "data"; a failed call
     * leaves it empty.
     */
    private class Directory extends ContactCallBack<JSONArray> {
        private final List<List<Row>> mView;
        private final int mSection;
        private final Function<JSONObject, Row> mRow;

        Directory(List<List<Row>> view, int section, Function<JSONObject, Row> row) {
            super(getActivity());
            mView = view;
            mSection = section;
            mRow = row;
        }

        @Override
        public JSONArray parseNetworkResponse(Response response, int id) throws Exception {
            String body = new String(response.body().bytes(), "utf-8");
            ShowDilog(body);
            return JSON.parseObject(body).getJSONArray("data");
        }

        @Override
        public void onResponse(JSONArray data, int id) {
            List<Row> rows = new ArrayList<>();
            for (int i = 0; data != null && i < data.size(); i++) {
                rows.add(mRow.apply(data.getJSONObject(i)));
            }
            fill(mView, mSection, rows);
        }
    }

    private void openCloud() {
        mList.setVisibility(View.GONE);
        mSearch.setVisibility(View.GONE);
        mCloud.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction().add(R.id.contacts_cloud, new CloudContactFragment()).commitNow();
        mCloudBack.setEnabled(true);
    }

    private void closeCloud() {
        getChildFragmentManager().beginTransaction()
                .remove(getChildFragmentManager().findFragmentById(R.id.contacts_cloud)).commitNow();
        mCloud.setVisibility(View.GONE);
        mSearch.setVisibility(View.VISIBLE);
        mList.setVisibility(View.VISIBLE);
        mCloudBack.setEnabled(false);
    }
}
