/*
 * Chat screen for one mail thread, identified by vid. It shows stored messages in a ChatKit list
 * fed from MessagesViewModel LiveData, sends typed text to the server and pages history in blocks
 * of MESSAGE_LIMIT. Each resume requests a sync. When a sync object reaches this fragment as the
 * registered MessageListener, its max_vmid is compared with the largest stored message ID and the
 * newest block is pulled. local_marked_vid holds the lowest message ID requested so far, and
 * onLoadMore walks it down toward 1. onCreate must run before onCreateView, because initAdapter
 * needs email, imageLoader and the view model.
 */
package com.galvario.vmail.discuss.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.galvario.vmail.discuss.DiscussManager;
import com.galvario.vmail.discuss.R;
import com.galvario.vmail.discuss.holders.IncomingVoiceMessageViewHolder;
import com.galvario.vmail.discuss.holders.OutcomingVoiceMessageViewHolder;
import com.galvario.vmail.discuss.httpservice.DiscussProtocol;
import com.galvario.vmail.discuss.listener.MessageListener;
import com.galvario.vmail.discuss.model.Messages;
import com.galvario.vmail.discuss.model.User;
import com.galvario.vmail.discuss.viewmodel.DCViewModelFactory;
import com.galvario.vmail.discuss.viewmodel.MessagesViewModel;
import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.tencent.mars.xlog.Log;

import io.reactivex.rxjava3.observers.DisposableSingleObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.VmailApplication;
import net.cynefen.ares.framework.http.VmailCallBack;

import okhttp3.Call;
import okhttp3.Response;

public class DiscussFragemnt extends Fragment implements MessageInput.InputListener,
        MessageInput.AttachmentsListener,
        MessageHolders.ContentChecker<Messages>,
        DialogInterface.OnClickListener,
        MessagesListAdapter.SelectionListener,
        MessagesListAdapter.OnLoadMoreListener,
        MessageListener {

    private static final String TAG = "DiscussFragemnt";

    private static final int TOTAL_MESSAGES_COUNT = 100;
    /**
     * Number of messages asked for in each pull, and the step by which local_marked_vid moves
     * down.
     */
    private static final int MESSAGE_LIMIT = 20;
    /**
     * Custom content type registered with ChatKit in initAdapter and tested in hasContentFor.
     */
    private static final byte CONTENT_TYPE_VOICE = 1;

    protected ImageLoader imageLoader;
    protected MessagesListAdapter<Messages> messagesAdapter;

    private MessagesViewModel messagesViewModel;

    private MessagesList messagesList;
    private List<User> recipients;
    private MessageInput input;

    /**
     * Maps recipient name to address. When two recipients share a name, only the last address is
     * kept.
     */
    private Map<String, String> userMap;

    private String vid, email;
    private Account mAccount;
    private DiscussManager discussManager;
    /**
     * A value of 0 means no pull has set a position yet, so onLoadMore does nothing. A value of 1
     * means history has been requested down to the first message.
     */
    private long local_marked_vid = 0 ;
    private long server_max_vmId = 0 ;

    /**
     * Android recreates fragments through this constructor. It leaves vid and recipients null, and
     * onCreate takes them back from the arguments.
     */
    public DiscussFragemnt() { }

    /**
     * Keeps the values directly and also stores vid and an ArrayList copy of the recipients in the
     * arguments, so a recreated fragment can get them back.
     */
    public DiscussFragemnt(String mVID, List<User> mRecipients) {
        vid = mVID;
        recipients = mRecipients;
        Bundle args = new Bundle();
        args.putString("vid", mVID);
        args.putSerializable("recipients", new ArrayList<>(mRecipients));
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // recipients is null only after the empty constructor, and then both vid and recipients
        // come from the arguments.
        if (recipients == null) {
            vid = requireArguments().getString("vid");
            recipients = (List<User>) requireArguments().getSerializable("recipients");
        }

        // Glide is tied to this fragment, so image loads follow its lifecycle.
        imageLoader = (imageView, url, payload) -> Glide.with(this).load(url).into(imageView);

        //邮箱账号
        mAccount = AccountManager.getInstance(getContext()).getDefaultAccount();
        email = mAccount.getEmail();
        discussManager = DiscussManager.getInstance();
        // The manager holds a single listener, so the fragment created most recently takes over
        // the callbacks from any earlier one.
        discussManager.setMsgListener(this);

        // The ViewModel is scoped to this fragment and built by a factory given the application
        // and vid, so it outlives configuration changes of this screen.
        messagesViewModel = new ViewModelProvider(this,new DCViewModelFactory(VmailApplication.getInstance(), vid)).get(MessagesViewModel.class);
        Log.i(TAG,">>>> cunrent discuss [SID: %s | VID: %s]", mAccount.getSid(), vid);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mail_discuss,container,false);

        messagesList = view.findViewById(R.id.messagesList);

        userMap = new HashMap<>();
        // The map only supplies the names offered in the '@' popup.
        for(int i=0; i < recipients.size(); i++){
            userMap.put(recipients.get(i).getName(),recipients.get(i).getAddress());
        }
        initAdapter();

        input = view.findViewById(R.id.input);
        input.setInputListener(this);
        input.setAttachmentsListener(this);

        return view;
    }

    @Override
    public synchronized void onLoadMore(int page, int totalItemsCount) {

        // Each call moves the marker down one block and pulls from there. From 45 it goes to 25
        // and pulls (25, 20), then to 5 and pulls (5, 20). Next 5 minus 20 gives -15, which is at
        // most 1, so it pulls (1, 20) and pins the marker at 1. After that the outer check fails
        // and further calls do nothing. The method is synchronized with pullAction because both
        // change local_marked_vid.
        if (local_marked_vid > 1) {
            local_marked_vid = local_marked_vid - MESSAGE_LIMIT;

            if ( local_marked_vid <= 1) {
                Log.i(TAG, "20历史消息onResponse: 1");
                pullMessage(1, MESSAGE_LIMIT);
                local_marked_vid = 1;
            } else  {
                Log.i(TAG, "20历史消息onResponse: " + local_marked_vid );
                pullMessage(local_marked_vid, MESSAGE_LIMIT); // 拉取历史消息
            }
        }
    }

    //聊天输入框的事件回调
    @Override
    public boolean onSubmit(CharSequence input) {
        // Returning true tells ChatKit the input was accepted.
        sendMessage(vid, input.toString(), mAccount.getSid());
        return true;
    }

    // 聊天消息事项
    @Override
    public void onTextChange(CharSequence input) {

        //todo 进行处理输入框的关键字 显示提示
        Log.e("这输入的字符",input+"");
        // The popup appears only when the last character typed is '@', and it offers the recipient
        // names from userMap.
        if(input.length()>0 && input.charAt(input.length()-1) == '@'){
            final String[] names = userMap.keySet().toArray(new String[userMap.size()]);
            new XPopup.Builder(getContext()).asCenterList("请选择一项", names, new OnSelectListener() {
                @Override
                public void onSelect(int position, String text) {

                }
            }).show();
        }
    }

    @Override
    public void onAddAttachments() {
        new AlertDialog.Builder(getContext())
                .setItems(R.array.view_types_dialog, this)
                .show();
    }

    @Override
    public boolean hasContentFor(Messages message, byte type) {
        // ChatKit calls this for each message and custom type. The voice type matches only when a
        // voice part with a non-empty URL exists. Any other type returns false, so the default
        // holders are used.
        switch (type) {
            case CONTENT_TYPE_VOICE:
                return message.getVoice() != null
                        && message.getVoice().getUrl() != null
                        && !message.getVoice().getUrl().isEmpty();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A sync request is sent on every resume, including each return to this screen.
        synchronous(vid, mAccount.getSid()); //同步新消息
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is cleared only if it still points here, so a newer fragment's registration
        // is not cleared when this one is destroyed.
        if (discussManager.msgListener == this) {
            discussManager.setMsgListener(null);
        }
    }


    /*
    * 微邮件详情消息列表初始化
    *
    * */
    private void initAdapter() {
        Log.i(TAG, "initAdapter: 加载消息");

        MessageHolders holdersConfig = new MessageHolders()
                .registerContentType(
                        CONTENT_TYPE_VOICE,
                        IncomingVoiceMessageViewHolder.class,
                        R.layout.item_custom_incoming_voice_message,
                        OutcomingVoiceMessageViewHolder.class,
                        R.layout.item_custom_outcoming_voice_message,
                        this);

        // email is passed as ChatKit's sender ID, so messages whose user ID equals it are drawn as
        // outgoing.
        messagesAdapter = new MessagesListAdapter<>(email, holdersConfig, imageLoader);
        messagesAdapter.enableSelectionMode(DiscussFragemnt.this);
        messagesAdapter.setLoadMoreListener(DiscussFragemnt.this);
        messagesAdapter.registerViewClickListener(R.id.messageUserAvatar,
                (view, message) -> Log.i(TAG, ">>>> nessage: %s", message.getMessage()));
        messagesList.setAdapter(messagesAdapter);

        // Each emission replaces the whole adapter content with the full list. Observing with the
        // view lifecycle owner stops updates once the view is destroyed.
        messagesViewModel.getAllMessages().observe(getViewLifecycleOwner(), mMessages -> {
            messagesAdapter.clear(false);
            messagesAdapter.addToEnd(mMessages, false);
            messagesAdapter.notifyDataSetChanged();

            Log.i(TAG, "current message count is %d", mMessages.size());
        });
    }

    /*
     *  发送单条消息
     *
     * */
    private void sendMessage(String vmId, String msg, String sid){

        // The reply body is only logged and parseNetworkResponse returns null, so nothing is
        // stored locally from this call.
        DiscussProtocol.getInstance().sendMessage(mAccount, vmId, msg, sid, new VmailCallBack() {

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                Log.i("DiscussFragemnt", "发送消息: " + new String(response.body().bytes(),"utf-8"));
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(Object mObject, int id) {
            }
        });
    }

    /*
     *  消息同步 拉取
     *
     * @param markedVmID: 客户端某个微邮件最大 或则 最小的一个 微消息ID（vmid）
     * @param limit: 拉取消息数量
     * */
    private void pullMessage(long markedVmID, long limit) {

        // Asks the server for limit messages around markedVmID in this thread. The callbacks only
        // log the body.
        DiscussProtocol.getInstance().pullMessage(mAccount,vid, mAccount.getSid(), markedVmID, limit, new VmailCallBack() {

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                Log.i("DiscussFragemnt", ">>>> 同步拉取离线消息成功: " + new String(response.body().bytes(),"utf-8"));
                return null;
            }

            @Override
            public void onResponse(Object response, int id) {
            }
        });
    }

    /*
     *  消息同步, 拉取新消息
     *
     * @param vmId: 微邮件ID 对应邮件中的thread_id
     * @param sid: 当前所登陆的设备ID
     * */
    private void synchronous(String vmId, String sid) {

        DiscussProtocol.getInstance().synchronous(mAccount,vmId, sid, new VmailCallBack<JSONObject>() {

            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                // The body is read once as UTF-8 and parsed. The parsed object is passed to
                // onResponse, which does nothing with it.
                String mResult = new String(response.body().bytes(),"utf-8");
                JSONObject mParse = JSON.parseObject(mResult);
                Log.i(TAG, ">>>> 同步新消息请求成功: " + mResult);
                return mParse;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(JSONObject response, int id) {
            }

        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onSelectionChanged(int count) {

    }



    /*
     * 实现信令通道
     * */
    @Override
    public void send(JSONObject object) {
        Log.e("DiscussFragemntsend", object.toString());
    }

    @Override
    public void pull(JSONObject object) {
        Log.i(TAG, ">>>> 同步拉取历史消息回调成功: " + object.getJSONArray("D"));

    }

    @Override
    public void sync(JSONObject object) {

        // The server's highest message ID for the thread is read from the object's D.max_vmid and
        // kept for pullAction.
        server_max_vmId = object.getJSONObject("D").getInteger("max_vmid");

        // The local maximum is queried on an IO thread and the result is handled on a new thread.
        // pullAction can therefore run off the main thread, which is why it is synchronized with
        // onLoadMore.
        messagesViewModel.getMaxMessageId(vid)      .observeOn(Schedulers.newThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSingleObserver<Long>() {
                    @Override
                    public void onSuccess(Long max_vmID) {

                        pullAction(server_max_vmId, max_vmID);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // When the local lookup fails, the local maximum is taken as 0, so the
                        // newest block is still pulled.
                        pullAction(server_max_vmId, 0);
                        Log.i(TAG, e.toString());
                    }
                });

    }

    private synchronized void pullAction(long server_max_vmId, long local_max_vmId) {

        Log.i(TAG, "同步数据onResponse: " + server_max_vmId + " 数据库最大值 " + local_max_vmId );

        // Only one block of the newest messages is requested, however large the gap is. Older
        // messages are left to onLoadMore. With server 100 and local 60, the marker becomes 80 and
        // (80, 20) is pulled. With server 15, 15 minus 20 gives -5, so (1, 20) is pulled and the
        // marker is set to 1. When the server maximum is not greater than the local one, nothing
        // happens.
        if (server_max_vmId > local_max_vmId) {
            local_marked_vid = server_max_vmId - MESSAGE_LIMIT;
            if ( local_marked_vid <= 1) {
                Log.i(TAG, "20消息onResponse: 1");
                pullMessage(1, MESSAGE_LIMIT); //拉取历史
                local_marked_vid = 1;
            } else  {
                Log.i(TAG, "20消息onResponse: " + local_marked_vid );
                pullMessage(local_marked_vid, MESSAGE_LIMIT); //拉取历史
            }
        }
    }

    @Override
    public void defaultMsg(Messages message) {
        // Messages for other threads are ignored here, and messages for this thread are only
        // logged.
        if(message.getVid().equals(vid)){
            Log.i(TAG, "receive message ：%s Id = %s", message.getMessage(),message.getVm_id());
        }
    }

}
