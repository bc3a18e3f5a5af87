/*
 * Browses the cloud disk as a flat list of names. openDisk fetches a token and the root folder id;
 * listFolder requests a folder's entries and refills the list; a folder tap or the back callback
 * calls listFolder again. mToken, set by the token answer, goes with every listing, and mOpened
 * records the folder path so back can step up. Loading starts at view creation if the fragment is
 * visible, otherwise when it is first shown.
 */
package net.cynefen.ecloud.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.app.R;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ecloud.http.DiscProtocol;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The cloud-disk tab: when first shown, gets a disk token for the default account and lists the
 * top folder's entries (the first page); tapping a folder lists that folder, back the one before.
 */
public class HomeFragment extends Fragment {

    /**
     * Value of an entry's "type" that marks a folder; only such entries open on tap and get a
     * trailing "/".
     */
    private static final String TYPE_FOLDER = "folder";

    private ListView mList;
    private ArrayAdapter<String> mAdapter;
    /**
     * Parallel to the adapter's rows: row n's JSON is mEntries[n], which the click listener relies
     * on.
     */
    private final List<JSONObject> mEntries = new ArrayList<>();
    /**
     * Null until the token answer arrives; onHiddenChanged calls openDisk again while it is null.
     */
    private String mToken;
    /**
     * The ids of the folders opened from the top one, the shown one last; back lists the one
     * before it.
     */
    private final Deque<String> mOpened = new ArrayDeque<>();

    /**
     * Starts disabled and is enabled only while more than one folder is on the path, so back at
     * the top folder goes to the activity.
     */
    private final OnBackPressedCallback mFolderBack = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            mOpened.removeLast();
            // The shown folder is dropped, then its parent is popped because listFolder pushes it
            // again: [root, A, B] becomes [root, A], and A is listed.
            listFolder(mOpened.removeLast());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = (ListView) inflater.inflate(R.layout.fragment_disk_home, container, false);
        mAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener((parent, view, position, id) -> {
            JSONObject entry = mEntries.get(position);
            if (TYPE_FOLDER.equals(entry.getString("type"))) {
                listFolder(entry.getString("id"));
            }
        });
        // Registered with the view's lifecycle, so the callback is removed when the view is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), mFolderBack);
        // A fragment added hidden waits for onHiddenChanged instead of loading now.
        if (!isHidden()) {
            openDisk();
        }
        return mList;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mFolderBack.setEnabled(!hidden && mOpened.size() > 1);
        if (!hidden && mToken == null) {
            openDisk();
        }
    }

    /**
     * Gets the disk token for the default account, then lists the top folder.
     */
    private void openDisk() {
        Account account = AccountManager.getInstance(getActivity()).getDefaultAccount();
        DiscProtocol.getInstance().getToken(account, getActivity(), new DiskCallBack() {
            @Override
            public void onResponse(JSONObject answer, int id) {
                // The token is stored before listFolder, which reads mToken for its request.
                mToken = answer.getString("access_token");
                listFolder(answer.getString("root"));
            }
        });
    }

    private void listFolder(String folderId) {
        // Pushed before the request, so the path already names this folder even if the answer
        // fails.
        mOpened.addLast(folderId);
        mFolderBack.setEnabled(mOpened.size() > 1);
        DiscProtocol.getInstance().getFilelist(mToken, folderId, "1", new DiskCallBack() {
            @Override
            public void onResponse(JSONObject answer, int id) {
                JSONArray data = answer.getJSONArray("data");
                // Both lists are cleared and refilled together so their positions stay aligned.
                mEntries.clear();
                mAdapter.clear();
                for (int i = 0; i < data.size(); i++) {
                    JSONObject entry = data.getJSONObject(i);
                    mEntries.add(entry);
                    mAdapter.add(TYPE_FOLDER.equals(entry.getString("type")) ? entry.getString("name") + "/" : entry.getString("name"));
                }
            }
        });
    }

    /**
     * The answer as JSON; a failed call is told with a toast while the tab is there.
     */
    private abstract class DiskCallBack extends VmailCallBack<JSONObject> {
        @Override
        public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
            return JSON.parseObject(response.body().string());
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            // getActivity() is null once the fragment is detached, so the toast is skipped then.
            if (isAdded()) {
                ToastUtil.showToast(getActivity(), R.string.disk_load_fail);
            }
        }
    }
}
