/*
 * Shows the account's CardDAV address books and their contacts from a WebDAV server, in a
 * pull-to-refresh list with a breadcrumb trail. Worker threads fetch listings and vCards through
 * ProtocolWebDAV, then post a message whose bundle holds one of the tags GETLIST, GETLISTDATA,
 * NULLLIST or NOSERVER under "value". The handler, bound to the looper of the thread that builds
 * the fragment, reads that tag, rebuilds the CloudContactAdapter and dismisses the progress
 * dialog. loadFolders discovers the folder list; tapping a folder, onResume and pull-to-refresh
 * load one folder's vCards into userEntityList next to its resources in datalist. Add and edit
 * broadcasts patch the list in place, and the fields list, datalist, userEntityList, filepath and
 * UserPath are shared between worker threads, the handler and the row listeners.
 */
package com.net.eyou.contactdata.cloudcontact.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.pelvora.common.breadcrumbs.BreadcrumbItem;
import com.pelvora.common.breadcrumbs.BreadcrumbsView;
import com.pelvora.common.breadcrumbs.DefaultBreadcrumbsCallback;
import com.net.eyou.contactdata.R;
import com.net.eyou.contactdata.cloudcontact.network.ProtocolWebDAV;
import com.net.eyou.contactdata.cloudcontact.util.CompareName;
import com.net.eyou.contactdata.cloudcontact.util.ImportVCFTest;
import com.net.eyou.contactdata.model.UserEntity;
import com.net.eyou.contactdata.ui.activity.ContactInfoActivity;
import com.tencent.mars.xlog.Log;
import com.thegrizzlylabs.sardineandroid.DavResource;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.layout.SwipeLayout;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.NetUtil;
import net.cynefen.ares.framework.util.ToastUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 网盘联系人信息列表
 */
public class CloudContactFragment extends Fragment {

    public static String CLOUDFRAFMENT = "CLOUD_FRAGMENT";//网盘联系人替换fragment显示
    /**
     * Sent by this fragment after each successful load, with the path under "Cloud_contct" and
     * "Cloud_contct_type" set to "file" for the folder list or "user" for one folder's contacts.
     */
    public static String CLOUDFRAFMENTWITHDATA = "CLOUD_FRAGMENT_DATA";//发送data
    /**
     * ADD_FILE, ADD_USER and EDIT_USER are the actions broadcastReceiver listens for; ADD_USER
     * carries a UserEntity under "useradd" and EDIT_USER one under "useredit".
     */
    public static String ADD_FILE = "ADD_FILE";//添加文件夹
    public static String ADD_USER = "ADD_USER";//添加联系人
    public static String EDIT_USER = "EDIT_USER";//编辑联系人
    /**
     * MAIL_TO_ADDRESS and MAIL_TO_NAME are the argument keys enterSendMailPage passes to the
     * compose route.
     */
    public static String MAIL_TO_ADDRESS = "toaddress";//邮件接收人地址
    public static String MAIL_TO_NAME = "mailname";//邮件接收人名字
    /**
     * These four tags are the only values the handler branches on; a message with any other tag is
     * ignored.
     */
    private static String NULLLIST = "NULLLIST";//没有联系人
    private static String NOSERVER = "NOSERVER";//无法访问服务器
    private static String GETLIST = "GETLIST";//获得文件夹
    private static String GETLISTDATA = "GETLISTDATA";//获得联系人
    private static String TAG = "CloudContactFragment";
    private RecyclerView mgrouplist;
    private AccountManager mAccountManager;
    private Account mAccount;
    private View contentview;
    //面包屑
    private BreadcrumbsView mbreadcrumbs;
    //进度框
    public MaterialDialog mMaterialProgressDialog;
    private MaterialDialog.Builder mMaterialProgressDialogBuilder;
    //列表
    private List<DavResource> list;
    /**
     * Intermediate discovery results; only the path of the last entry is followed to the next
     * request.
     */
    private List<DavResource> listbefore;
    /**
     * Resources of the open folder with the folder's own entry removed; it is also read for the
     * parent path passed to the contact screen and pruned on delete.
     */
    private List<DavResource> datalist;
    /**
     * Contacts parsed from the open folder's vCards; sorted before display, and row positions
     * index into this list.
     */
    private List<UserEntity> userEntityList;
    //选择联系人用
    private SelectCallackListener selectCallackListener;
    /**
     * Read when the handler builds the adapter, so it must be set before a load finishes to change
     * that adapter.
     */
    private boolean isSelectable;     //设置列表是否可点击选择
    private CloudContactAdapter.OnchbosClickListener callback;
    /**
     * 网络监控
     */
    private NetWorkReceiver networkReceiver;
    private boolean isNetwork;

    //列表adapter
    private CloudContactAdapter adapter;
    /**
     * Set by loadFolders to the first entry of the folder listing and by a folder tap to the
     * opened folder; onResume reloads from it only when it is not blank.
     */
    private String filepath;        //不显示的vcf文件路径
    /**
     * The folder whose contacts are shown; pull-to-refresh lists it again.
     */
    private String UserPath;        //父目录
    //空页面显示
    private View emptyView;
    //下啦刷新
    private SwipeLayout cloudcontact_swipeLayout;

    /**
     * The contact most recently received through an ADD_USER or EDIT_USER broadcast.
     */
    private UserEntity pathuser;    //添加/修改的联系人

    /**
     * Emails to show as checked; handed to the adapter by refreshView and kept in step by the
     * checkbox callback, which calls remove on it, so it has to be set before a box is toggled in
     * selectable mode.
     */
    private List<String> preSelectMails;    //需要选中的列表


    public void setPreSelectMails(List<String> preSelectMails) {
        this.preSelectMails = preSelectMails;
    }

    /**
     * Each return to the screen reloads the folder at filepath on a worker thread and posts
     * GETLISTDATA, so contacts changed on another screen appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mMaterialProgressDialog != null)
            mMaterialProgressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.isNotBlank(filepath)) {
                    try {
                        // The code treats element 0 of a listing as the requested folder itself:
                        // its path becomes UserPath and it is removed before the vCards are read.
                        datalist = ProtocolWebDAV.getInstance().getBasicPath(mAccount, ProtocolWebDAV.getBaseUrl(mAccount) + filepath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                        Message message = new Message();
                        // A failed listing posts NOSERVER and returns, so no GETLISTDATA follows
                        // and the handler only dismisses the dialog and shows a toast.
                        message.getData().putString("value", NOSERVER);
                        handler.sendMessage(message);
                        return;
                    }
                    // An empty listing posts nothing.
                    if (datalist != null && datalist.size() > 0) {
                        UserPath = datalist.get(0).getPath();
                        datalist.remove(0);
                        Intent broadcast = new Intent(CLOUDFRAFMENTWITHDATA);
                        broadcast.putExtra("Cloud_contct", UserPath);
                        broadcast.putExtra("Cloud_contct_type", "user");
                        // Only receivers holding the "net.cynefen.disksend" permission get this
                        // broadcast.
                        contentview.getContext().sendBroadcast(broadcast, "net.cynefen.disksend");
                        // A fresh list, so the handler sees only this folder's contacts and none
                        // from an earlier folder.
                        userEntityList = new ArrayList<>();
                        for (int i = 0; i < datalist.size(); i++) {
                            try {
                                // One request per vCard, made one after another: a folder of 20
                                // contacts costs 21 requests including the listing.
                                String vcard = ProtocolWebDAV.getInstance().getData(mAccount, ProtocolWebDAV.getBaseUrl(mAccount) + datalist.get(i).getPath());
                                UserEntity contact = ImportVCFTest.importVCFContact1(vcard);
                                contact.setPath(ProtocolWebDAV.getBaseUrl(mAccount) + datalist.get(i).toString());
                                if (contact != null)
                                    userEntityList.add(contact);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, e.toString());
                                mMaterialProgressDialog.dismiss();
                            }
                        }
                        Message message = new Message();
                        Bundle data = new Bundle();
                        data.putString("value", GETLISTDATA);
                        message.setData(data);
                        handler.sendMessage(message);
                    }
                }
            }
        }).start();
    }

    /**
     * Takes effect on the next adapter the handler builds, since isSelectable is read there and in
     * initdata.
     */
    public void setSelectable(boolean selectable) {
        this.isSelectable = selectable;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host activity that implements SelectCallackListener receives checkbox toggles;
        // any other host gets none.
        if (context instanceof SelectCallackListener) {
            this.selectCallackListener = (SelectCallackListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no toggle reaches an activity the fragment has left.
        this.selectCallackListener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lists start empty rather than null so the handler, receivers and refresh code can read
        // their size before the first load.
        userEntityList = new ArrayList<>();
        datalist = new ArrayList<>();
        listbefore = new ArrayList<>();
        // The default account supplies the base URL and credentials for every WebDAV request in
        // this fragment.
        mAccountManager = AccountManager.getInstance(getActivity());
        mAccount = mAccountManager.getDefaultAccount();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once and reused, so initview runs again on the same views and
        // registers its listeners and receiver again.
        if (contentview == null) {
            contentview = inflater.inflate(R.layout.fragment_cloud_main, container, false);
        }
        initview();
        initDialog();
        bindStatusReceiver();
        // initview has already added an "index" item, so the trail is cleared first and ends with
        // exactly one root item.
        mbreadcrumbs.removeAllItem();
        mbreadcrumbs.addItem(createItem("index"));
        // Starts folder discovery; its result arrives as GETLIST or as an error tag.
        new Thread(loadFolders).start();
        return contentview;
    }

    private void initview() {
        mbreadcrumbs = contentview.findViewById(R.id.cloud_breadcrumbs_view);
        mgrouplist = contentview.findViewById(R.id.cloud_group_list);
        emptyView = contentview.findViewById(R.id.emptyview);
        cloudcontact_swipeLayout = contentview.findViewById(R.id.cloudcontact_swipeLayout);
        mgrouplist.setLayoutManager(new LinearLayoutManager(getActivity()));
        mbreadcrumbs.addItem(createItem("index"));
        mbreadcrumbs.setCallback(new DefaultBreadcrumbsCallback() {
            // Tapping any earlier breadcrumb clears the folder rows and runs discovery again, so
            // navigation always returns to the top folder list.
            @Override
            public void onNavigateBack(BreadcrumbItem item, int position) {
                // Dismissing before showing leaves exactly one visible dialog, even if one is
                // already up.
                if (mMaterialProgressDialog.isShowing()) {
                    mMaterialProgressDialog.dismiss();
                }
                mMaterialProgressDialog.show();
                refreshData();
                new Thread(loadFolders).start();
            }

            @Override
            public void onNavigateNewLocation(BreadcrumbItem item, int position) {
            }
        });
        cloudcontact_swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh work starts 2000 ms after the pull.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NetUtil.isActive(getActivity())) {
                            // A non-empty userEntityList means a folder of contacts is open, so
                            // only UserPath is listed again; otherwise the folder list is rebuilt
                            // from discovery with the trail reset to the root.
                            if (userEntityList.size() != 0) {
                                mMaterialProgressDialog.show();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            datalist = ProtocolWebDAV.getInstance().getBasicPath(mAccount, ProtocolWebDAV.getBaseUrl(mAccount) + UserPath);
                                        } catch (IOException e) {
                                            Log.e(TAG, "carddavexception" + e.getMessage());
                                            e.printStackTrace();
                                            Log.e(TAG, e.toString());
                                            Message message = new Message();
                                            message.getData().putString("value", NOSERVER);
                                            handler.sendMessage(message);
                                            return;
                                        }
                                        userEntityList = new ArrayList<>();
                                        // Drops the folder's own entry, as onResume does, before
                                        // reading the vCards.
                                        datalist.remove(0);
                                        Intent broadcast = new Intent(CLOUDFRAFMENTWITHDATA);
                                        broadcast.putExtra("Cloud_contct", UserPath);
                                        broadcast.putExtra("Cloud_contct_type", "user");
                                        contentview.getContext().sendBroadcast(broadcast, "net.cynefen.disksend");
                                        for (int i = 0; i < datalist.size(); i++) {
                                            try {
                                                String vcard = ProtocolWebDAV.getInstance().getData(mAccount, ProtocolWebDAV.getBaseUrl(mAccount) + datalist.get(i).getPath());
                                                UserEntity contact = ImportVCFTest.importVCFContact1(vcard);
                                                contact.setPath(ProtocolWebDAV.getBaseUrl(mAccount) + datalist.get(i).toString());
                                                if (contact != null)
                                                    userEntityList.add(contact);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Log.e(TAG, e.toString());
                                            }
                                        }
                                        Message message = new Message();
                                        Bundle data = new Bundle();
                                        data.putString("value", GETLISTDATA);
                                        message.setData(data);
                                        handler.sendMessage(message);
                                    }
                                }).start();
                            } else {
                                if (mMaterialProgressDialog.isShowing()) {
                                    mMaterialProgressDialog.dismiss();
                                }
                                mMaterialProgressDialog.show();
                                mbreadcrumbs.removeAllItem();
                                mbreadcrumbs.addItem(createItem("index"));
                                new Thread(loadFolders).start();
                            }
                            // The pull spinner stops as soon as the work starts; the progress
                            // dialog stays up until the handler dismisses it.
                            cloudcontact_swipeLayout.setRefreshing(false);
                        } else {
                            cloudcontact_swipeLayout.setRefreshing(false);
                            ToastUtil.showToast(getActivity(), R.string.loading_view_network_error_click_to_refresh);
                        }
                    }
                }, 2000);
            }
        });
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ADD_FILE);
        intentFilter.addAction(ADD_USER);
        intentFilter.addAction(EDIT_USER);
        // This receiver only accepts broadcasts from senders holding "net.cynefen.disksend". It is
        // registered each time the view is created and unregistered in onDestroyView.
        getActivity().registerReceiver(broadcastReceiver, intentFilter, "net.cynefen.disksend", null);
    }

    /**
     * 创建面包屑节点
     */
    private BreadcrumbItem createItem(String locationName) {
        // A breadcrumb whose path holds just this one name.
        List<String> path = new ArrayList<>();
        path.add(locationName);
        return new BreadcrumbItem(path);
    }

    //进度框
    public void initDialog() {
        // The builder is created once and reused, but a new non-cancelable dialog is built on each
        // call, so each created view gets its own dialog.
        if (mMaterialProgressDialogBuilder == null) {
            String progressText = getString(net.cynefen.ares.framework.R.string.loading_view_loading);
            mMaterialProgressDialogBuilder = DialogHelper.getMaterialProgressDialogBuilder(getActivity(), progressText, true);
        }
        mMaterialProgressDialog = mMaterialProgressDialogBuilder.build();
        mMaterialProgressDialog.setCancelable(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMaterialProgressDialog != null && mMaterialProgressDialog.isShowing()) {
            mMaterialProgressDialog.dismiss();
        }
        // The catch keeps teardown going if unregistering throws, for example when the receiver is
        // not registered.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            Log.e("unregisterReceiver", e.getLocalizedMessage());
        }
    }

    //处理加载结果
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // A load that ends after the user has left the screen changes nothing.
            if (!isAdded()) {
                return;
            }
            Bundle bundle = msg.getData();
            String type = bundle.getString("value");
            // Folder list loaded: rows come from list, filepath is announced as "file", and
            // userEntityList is emptied so a later pull-to-refresh treats the screen as the folder
            // view.
            if (type.equals(GETLIST)) {
                adapter = new CloudContactAdapter(getActivity(), list);
                initdata();
                Intent broadcast = new Intent(CLOUDFRAFMENTWITHDATA);
                broadcast.putExtra("Cloud_contct", filepath);
                broadcast.putExtra("Cloud_contct_type", "file");
                getActivity().sendBroadcast(broadcast, "net.cynefen.disksend");
                userEntityList = new ArrayList<>();
                mMaterialProgressDialog.dismiss();
            } else if (type.equals(NULLLIST)) {
                mMaterialProgressDialog.dismiss();
                ToastUtil.showToast(getActivity(), getString(R.string.clound_contact_notfound));
            } else if (type.equals(GETLISTDATA)) {
                // Sorted before the adapter is built; from here on this order defines the row
                // positions the write, delete and checkbox listeners use.
                userEntityList = CompareName.compareList(userEntityList);
                if (isSelectable) {
                    // A selectable adapter also gets the checkbox callback, which initdata
                    // assigns.
                    adapter = new CloudContactAdapter(getActivity(), datalist, userEntityList, isSelectable, callback);
                } else {
                    adapter = new CloudContactAdapter(getActivity(), datalist, userEntityList);
                }
                initdata();
                mMaterialProgressDialog.dismiss();
            } else if (type.equals(NOSERVER)) {
                mMaterialProgressDialog.dismiss();
                ToastUtil.showToast(getActivity(), getString(R.string.clound_contact_Unable));
            }
        }
    };
    //所有文件夹
    Runnable loadFolders = new Runnable() {
        @Override
        public void run() {
            try {
                // loadFolders runs on a worker thread, so the dialog is shown through the UI thread.
                // The network calls below stay on the worker.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //更新界面
                        if (mMaterialProgressDialog.isShowing()) {
                            mMaterialProgressDialog.dismiss();
                        }
                        mMaterialProgressDialog.show();
                    }
                });
                // Replaced before the requests, so a failed discovery leaves an empty folder list.
                list = new ArrayList<>();
                Log.e("开始请求well-known", ProtocolWebDAV.getBaseUrl(mAccount) + "/.well-known/carddav");
                listbefore = ProtocolWebDAV.getInstance().getBasicPath(mAccount, ProtocolWebDAV.getBaseUrl(mAccount) + "/.well-known/carddav");
                Log.e("开始请求文件夹", ProtocolWebDAV.getBaseUrl(mAccount) + listbefore.get(listbefore.size() - 1).getPath());
                listbefore = ProtocolWebDAV.getInstance().getBasicPath(mAccount, ProtocolWebDAV.getBaseUrl(mAccount) + listbefore.get(listbefore.size() - 1).getPath());
                list = ProtocolWebDAV.getInstance().getBasicPath(mAccount, ProtocolWebDAV.getBaseUrl(mAccount) + listbefore.get(listbefore.size() - 1).getPath());
                // The first entry of the folder listing is the home collection itself; its path is
                // kept in filepath and the entry removed so only folders become rows.
                filepath = list.get(0).getPath();
                list.remove(0);
                //返回主线程更新adapter
                Message message = new Message();
                Bundle data = new Bundle();
                data.putString("value", GETLIST);
                message.setData(data);
                handler.sendMessage(message);
            } catch (IOException e) {
                Message message = new Message();
                Bundle data = new Bundle();
                Log.e(TAG, "carddavexception" + e.getMessage());
                // A message containing "403 Forbidden" is reported as an unreachable server; any
                // other IO failure is reported as no contacts found.
                if (e.getMessage().contains("403 Forbidden")) {
                    data.putString("value", NOSERVER);
                } else
                    data.putString("value", NULLLIST);
                message.setData(data);
                handler.sendMessage(message);
            }
        }
    };


    //广播接收信息
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new folder means the folder list has changed, so discovery runs again.
            if (ADD_FILE.equals(intent.getAction())) {
                mMaterialProgressDialog.show();
                new Thread(loadFolders).start();
            } else if (ADD_USER.equals(intent.getAction())) {
                mMaterialProgressDialog.show();
                // The new contact is appended and GETLISTDATA posted, so the adapter is rebuilt
                // and re-sorted from memory without a network request.
                pathuser = (UserEntity) intent.getSerializableExtra("useradd");
                userEntityList.add(pathuser);
                Message message = new Message();
                Bundle data = new Bundle();
                data.putString("value", GETLISTDATA);
                message.setData(data);
                handler.sendMessage(message);
            } else if (EDIT_USER.equals(intent.getAction())) {
                mMaterialProgressDialog.show();
                pathuser = (UserEntity) intent.getSerializableExtra("useredit");
                //修改列表
                for (int i = 0; i < userEntityList.size(); i++) {
                    if (userEntityList.get(i).getAcct_id().equals(pathuser.getAcct_id())) {
                        userEntityList.remove(i);
                    }
                }
                userEntityList.add(pathuser);
                Message message = new Message();
                Bundle data = new Bundle();
                data.putString("value", GETLISTDATA);
                message.setData(data);
                handler.sendMessage(message);
            }
        }
    };

    //适配器设置
    private void initdata() {
        // Wires row, write, delete and checkbox handling onto the adapter just built by the
        // handler, then attaches it to the list.
        if (adapter != null) {
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, List<DavResource> davServerInfoList, UserEntity userEntity) {
                    if (mMaterialProgressDialog != null)
                        mMaterialProgressDialog.show();
                    // The adapter passes a contact for contact rows and null for folder rows; that
                    // choice picks between opening the contact and opening the folder.
                    if (userEntity != null) {
                        Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
                        intent.putExtra("contact_email", userEntity.getEmail());
                        intent.putExtra("contact_name", userEntity.getRn());
                        intent.putExtra("userBean", userEntity);
                        intent.putExtra("type", "Cloud");
                        // The parent folder of the last resource, with a trailing slash: a last
                        // path "/book/a/x.vcf" gives "/book/a/"; this needs datalist to be
                        // non-empty.
                        intent.putExtra("path", datalist.get(datalist.size() - 1).getPath().substring(0, datalist.get(datalist.size() - 1).getPath().lastIndexOf("/")) + "/");
                        getActivity().startActivity(intent);
                        mMaterialProgressDialog.dismiss();
                    } else {
                        try {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A folder row is opened by listing the tapped resource's
                                        // path, then reading each vCard as onResume does.
                                        datalist = ProtocolWebDAV.getInstance().getBasicPath(mAccount, ProtocolWebDAV.getBaseUrl(mAccount) + davServerInfoList.get(position).getPath());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Log.e(TAG, e.toString());
                                        Message message = new Message();
                                        message.getData().putString("value", NOSERVER);
                                        handler.sendMessage(message);
                                        return;
                                    }
                                    if (datalist != null && datalist.size() > 0) {
                                        // Both UserPath and filepath point at the opened folder,
                                        // so pull-to-refresh and onResume reload this folder.
                                        UserPath = datalist.get(0).getPath();
                                        filepath = datalist.get(0).getPath();
                                        datalist.remove(0);
                                        Intent broadcast = new Intent(CLOUDFRAFMENTWITHDATA);
                                        broadcast.putExtra("Cloud_contct", davServerInfoList.get(position).getPath());
                                        broadcast.putExtra("Cloud_contct_type", "user");
                                        contentview.getContext().sendBroadcast(broadcast, "net.cynefen.disksend");
                                        userEntityList = new ArrayList<>();
                                        for (int i = 0; i < datalist.size(); i++) {
                                            try {
                                                String vcard = ProtocolWebDAV.getInstance().getData(mAccount, ProtocolWebDAV.getBaseUrl(mAccount) + datalist.get(i).getPath());
                                                UserEntity contact = ImportVCFTest.importVCFContact1(vcard);
                                                contact.setPath(ProtocolWebDAV.getBaseUrl(mAccount) + datalist.get(i).toString());
                                                if (contact != null)
                                                    userEntityList.add(contact);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Log.e(TAG, e.toString());
                                            }
                                        }
                                        // The breadcrumb is added on the UI thread once the
                                        // folder listing has loaded.
                                        handler.post(() -> mbreadcrumbs.addItem(createItem(davServerInfoList.get(position).getName())));
                                        Message message = new Message();
                                        Bundle data = new Bundle();
                                        data.putString("value", GETLISTDATA);
                                        message.setData(data);
                                        handler.sendMessage(message);
                                    }
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.toString());
                            mMaterialProgressDialog.dismiss();
                        }
                    }
                }
            });
            adapter.setmOnWriteClickListener(new CloudContactAdapter.OnWriteClickListener() {
                @Override
                public void OnWriteClick(RecyclerView.ViewHolder holder, int position, int id) {
                    // Position indexes the sorted userEntityList, the same list the rows are drawn
                    // from.
                    enterSendMailPage(userEntityList.get(position));
                }
            });
            adapter.setmOnDeleteListener(new CloudContactAdapter.OnDeleteListener() {
                @Override
                public void OnDelete(RecyclerView.ViewHolder holder, final int Position) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The rows follow userEntityList (sorted, and with contacts added
                            // here), so datalist loses the deleted contact's own vCard.
                            UserEntity deleted = userEntityList.remove(Position);
                            for (int i = 0; i < datalist.size(); i++) {
                                // Rebuilds each resource's URL the same way the loaders built the
                                // contact's path (base URL plus the resource's string form) to
                                // find the entry to drop; nothing is deleted on the server here.
                                if ((ProtocolWebDAV.getBaseUrl(mAccount) + datalist.get(i)).equals(deleted.getPath())) {
                                    datalist.remove(i);
                                }
                            }

                            // notifyItemRemoved animates the row out; the following change notice
                            // rebinds the row now at that position.
                            adapter.notifyItemRemoved(Position);// 更新当前的
                            adapter.notifyItemChanged(Position, Integer.valueOf(0));
                        }
                    });
                }
            });
            // Rows report a show event here, but this fragment takes no action on it.
            adapter.setOnIsshowListener(new CloudContactAdapter.OnIsshowListener() {
                @Override
                public void OnIsshowClick(int position) {

                }
            });
            // Image display is turned off and selection mode follows isSelectable for every
            // adapter built here.
            adapter.setSelectable(isSelectable);
            adapter.setImEnable(false);
            //添加分割线
            mgrouplist.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).build());
            mgrouplist.setAdapter(adapter);
            // Applies the preselected emails when hosted by CloudContactActivity.
            refreshView();
        }

        /**
         * 选中状态
         */
        callback = new CloudContactAdapter.OnchbosClickListener() {
            @Override
            public void OnchbosClick(RecyclerView.ViewHolder holder, int Position) {
                UserEntity userEntity = userEntityList.get(Position);
                if (isSelectable) {
                    //反转选中状态
                    userEntity.setSelected(!userEntity.isSelected());
                    // The folder opened again ticks what is chosen now.
                    preSelectMails.remove(userEntity.getEmail());
                    if (userEntity.isSelected()) {
                        preSelectMails.add(userEntity.getEmail());
                    }
                }
                // The checkbox always mirrors the contact's flag, also when selection is off and
                // the flag was not changed.
                CheckBox cbUserSelect = holder.itemView.findViewById(R.id.cb_user_select);
                cbUserSelect.setChecked(userEntity.isSelected());

                if (selectCallackListener != null) {
                    selectCallackListener.selectContactsbyCloud(userEntity);
                }
            }
        };
    }

    /**
     * Only under CloudContactActivity are the preselected emails pushed to the adapter and all
     * rows rebound, so matching contacts show as checked.
     */
    public void refreshView() {
        if (adapter != null) {
            if (getActivity() instanceof CloudContactActivity) {
                adapter.setmSelectContacts(preSelectMails);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Empties the folder rows before rediscovery; it relies on list and adapter set by an earlier
     * load.
     */
    private void refreshData() {
        list.clear();
        adapter.notifyDataSetChanged();
    }

    //选择联系人接口
    public interface SelectCallackListener {
        void selectContactsbyCloud(UserEntity selectContacts);
    }

    /**
     * 跳转写邮件
     */
    private void enterSendMailPage(UserEntity chat) {

        // Opens the compose route with the contact's email and its name with every semicolon
        // removed, so a name "Doe;John;;" becomes "DoeJohn".
        ARouter.getInstance()
                .build("/mail/compose")
                .withString(MAIL_TO_ADDRESS, chat.getEmail())
                .withString(MAIL_TO_NAME, chat.getRn().replace(";", ""))
                .navigation();
    }


    private void bindStatusReceiver() {
        // The null check keeps the connectivity receiver registered once for the fragment's whole
        // life; it is removed in onDestroy, not onDestroyView.
        if (networkReceiver == null) {
            networkReceiver = new NetWorkReceiver();
            getActivity().registerReceiver(networkReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }


    private void unbindStatusReceiver() {
        if (networkReceiver != null) {
            getActivity().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with bindStatusReceiver, so connectivity changes are received until the fragment
        // itself is destroyed.
        unbindStatusReceiver();
    }

    /**
     * 监听网络状态广播
     */
    class NetWorkReceiver extends BroadcastReceiver {
        /**
         * On a connectivity change while online the dialog is dismissed and the list shown if
         * folders are loaded; while offline a toast appears and the list is hidden when no folders
         * are loaded; any exception is only logged.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (NetUtil.isActive(getActivity())) {
                    mMaterialProgressDialog.dismiss();
                    if (list.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        mgrouplist.setVisibility(View.VISIBLE);
                        if (mbreadcrumbs.getItems().size() == 0) {
                            mbreadcrumbs.setVisibility(View.VISIBLE);
                        }

                    }
                    // isNetwork is set on the online branch only; no code here resets it or reads
                    // it.
                    isNetwork = true;
                } else {
                    ToastUtil.showToast(getActivity(), R.string.loading_view_network_error_click_to_refresh);

                    if (list == null || list.size() == 0) {
                        mgrouplist.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

}
