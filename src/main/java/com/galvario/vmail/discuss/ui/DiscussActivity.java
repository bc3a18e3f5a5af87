/*
 * onCreate wires three paths. The stored messages of the vid stream from MessagesViewModel into
 * lines and the adapter. The send button builds a Messages object and hands it to DiscussProtocol.
 * DiscussManager delivers server results to the MessageListener methods. The manager's VID and
 * listener are set in onCreate, and the VID is reset in onDestroy.
 */
package com.galvario.vmail.discuss.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.galvario.vmail.discuss.DiscussManager;
import com.galvario.vmail.discuss.R;
import com.galvario.vmail.discuss.db.repository.DialogRepository;
import com.galvario.vmail.discuss.httpservice.DiscussProtocol;
import com.galvario.vmail.discuss.listener.MessageListener;
import com.galvario.vmail.discuss.model.Messages;
import com.galvario.vmail.discuss.viewmodel.DCViewModelFactory;
import com.galvario.vmail.discuss.viewmodel.MessagesViewModel;
import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.tencent.mars.xlog.Log;

import cn.hutool.core.util.IdUtil;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.framework.http.VmailCallBack;

import okhttp3.Response;

/**
 * The chat of one conversation (extra "Vid", opened from the conversation list and from the
 * message notification): its messages as stored, the history pulled from the server on opening,
 * and a text box that sends. While it is open, the conversation is DiscussManager's VID, so its
 * new messages don't count as unread.
 */
public class DiscussActivity extends AppCompatActivity implements MessageListener {
    private static final String TAG = "DiscussActivity";
    /**
     * The count passed to pullMessage when the chat opens.
     */
    private static final long PULL_COUNT = 20;

    private String vid;
    private Account account;
    /**
     * This list backs the adapter. show refills it in place and notifies the adapter, so this
     * field must stay the same list object.
     */
    private final List<String> lines = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private Disposable messagesDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_chat);
        vid = getIntent().getStringExtra("Vid");
        DiscussManager manager = DiscussManager.getInstance();
        account = manager.getmAccount();
        // The listener set next receives sync, pull and send results, which here are only logged.
        manager.setVID(vid);
        manager.setMsgListener(this);
        // The stored unread count of this vid is cleared on every onCreate, including when the
        // activity is re-created.
        new DialogRepository().clearUnread(vid);

        ((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("Subject"));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines);
        ((ListView) findViewById(R.id.conversation_list)).setAdapter(adapter);
        EditText input = findViewById(R.id.et_chat);
        Button send = findViewById(R.id.btn_send);
        // Empty text is ignored. The box is cleared as soon as the request starts, without waiting
        // for the reply.
        send.setOnClickListener(v -> {
            String text = input.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                sendText(text);
                input.setText("");
            }
        });

        MessagesViewModel messagesViewModel = new ViewModelProvider(this,
                new DCViewModelFactory(getApplication(), vid)).get(MessagesViewModel.class);
        // Each emission replaces the whole list. It is read on the io scheduler and shown through
        // runOnUiThread, because show touches the adapter. An error is logged and ends the stream.
        messagesDisposable = messagesViewModel.flowableMessages(vid)
                .subscribeOn(Schedulers.io())
                .subscribe(messages -> runOnUiThread(() -> show(messages)),
                        throwable -> Log.e(TAG, throwable.toString()));
        DiscussProtocol.getInstance().pullMessage(account, vid, manager.getSID(), 0, PULL_COUNT, logCallBack("pull"));
    }

    private void show(List<Messages> messages) {
        lines.clear();
        for (Messages message : messages) {
            // Each line reads "nickname: text", for example "Ann: hello"; a null part prints as
            // null.
            lines.add(message.getNickName() + ": " + message.getMessage());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * sendText does not touch lines; the list changes only when the stored messages change. Each
     * message gets a new id from IdUtil and the current time in milliseconds.
     */
    private void sendText(String text) {
        Messages message = new Messages();
        message.setVid(vid);
        message.setFrom(account.getEmail());
        message.setMessage(text);
        message.setMsgid(IdUtil.fastSimpleUUID());
        message.setDate(System.currentTimeMillis());
        DiscussProtocol.getInstance().sendMessage(account, message, DiscussManager.getInstance().getSID(), logCallBack("send"));
    }

    /**
     * what labels the log line, for example pull or send. The body is decoded as UTF-8 and parsed
     * as a JSON object.
     */
    private VmailCallBack<JSONObject> logCallBack(String what) {
        return new VmailCallBack<JSONObject>() {
            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                return JSON.parseObject(new String(response.body().bytes(), "utf-8"));
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                Log.i(TAG, ">>>> %s : %s", what, response.toJSONString());
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Disposing ends the table subscription, so show is not called after the activity is gone.
        if (messagesDisposable != null) {
            messagesDisposable.dispose();
        }
        // After this reset, this vid is no longer the open conversation.
        DiscussManager.getInstance().resetVid();
        super.onDestroy();
    }

    // New and pulled messages reach the list through the message table; these only log.
    @Override
    public void sync(JSONObject data) {
        Log.i(TAG, ">>>> sync : %s", data.toJSONString());
    }

    @Override
    public void pull(JSONObject data) {
        Log.i(TAG, ">>>> pulled : %s", data.toJSONString());
    }

    @Override
    public void send(JSONObject data) {
        Log.i(TAG, ">>>> sent : %s", data.toJSONString());
    }

    /**
     * Left empty: this screen does not handle history or recent messages passed one by one.
     */
    @Override
    public void historyMessage(Messages data) {
    }

    @Override
    public void recentlyMessage(Messages data) {
    }

    @Override
    public void serviceCallback(JSONObject data) {
    }
}
