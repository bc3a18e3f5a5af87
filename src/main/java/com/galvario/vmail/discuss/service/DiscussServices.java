/*
 * Runs the chat connection as an Android service and feeds incoming messages into the local
 * database and the UI. On creation it either subscribes with a stored sid or first fetches one
 * through getConnect. It then signs in, by device registration plus MFA login or by plain login,
 * and on success requests the conversation list and sends the push token. subscribe re-issues
 * itself after each reply, and parsingResponse routes each reply by the prefix of its "U" field to
 * listeners, Dialog rows or saveMessage. An activity-lifecycle counter decides whether saveMessage
 * also posts a system notification.
 */
package com.galvario.vmail.discuss.service;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.galvario.vmail.discuss.DiscussManager;
import com.galvario.vmail.discuss.R;
import com.galvario.vmail.discuss.db.repository.MessagesRepository;
import com.galvario.vmail.discuss.httpservice.DiscussProtocol;
import com.galvario.vmail.discuss.model.Attachments;
import com.galvario.vmail.discuss.model.Dialog;
import com.galvario.vmail.discuss.model.Messages;
import com.galvario.vmail.discuss.ui.ConversionFragment;
import com.galvario.vmail.discuss.ui.DiscussActivity;
import com.galvario.vmail.discuss.viewmodel.DialogViewModel;
import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.pelvora.push.Push;
import com.tencent.mars.xlog.Log;

import java.util.Collections;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ares.framework.util.PathUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class DiscussServices extends Service {
    private final static String TAG = "DiscussServices";
    /**
     * Shared singleton that holds the sid, the message listener, the open conversation's VID and
     * the conversation counters. The callbacks below read it on every reply.
     */
    private DiscussManager manager;
    private DialogViewModel dialogViewModel;
    /**
     * Message store written by saveMessage. Attachment messages are written once per attachment,
     * each under a derived unique id.
     */
    private MessagesRepository mRepository;
    /**
     * Base folder handed to every message that has attachments, so getMessageAttPath can resolve
     * where saveToTemp writes the files.
     */
    private String discussaAttDirectory;
    private final static int BACKUP_SERVICE_NOTIFICATION_ID = 134217727;
    /**
     * Counts resumed activities and drops back on pause. It never goes below zero.
     */
    private int activityCount = 0;
    /**
     * Starts true, so nothing is notified until an activity pause brings activityCount to zero.
     * Only the lifecycle callbacks change it, and saveMessage reads it.
     */
    private boolean isForground = true;
    /**
     * Kept as a field so onDestroy can unregister the same callback object that
     * listenForForeground registered.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Set once the service is destroyed; the subscribe loop ends at its next turn.
     */
    private boolean destroyed;

    /**
     * Returns null, so the service cannot be bound and is only ever started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Every field used by the network callbacks is set before initDiscussService starts the
        // first request. Without this, an early reply could reach saveMessage or the VMAIL branch
        // while manager, mRepository or dialogViewModel is still null.
        super.onCreate();
        Log.i(TAG, ">>>> Start oncreated discuss services--------------------");
        manager = DiscussManager.getInstance();
        mRepository = new MessagesRepository();
        discussaAttDirectory = PathUtil.getInstance().getDiscussAttDir();
        dialogViewModel = new DialogViewModel(getApplication());
        initDiscussService();
        // Registered after the requests are sent, so the foreground flag keeps its initial true
        // until the first activity pause.
        listenForForeground();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, ">>>> service onStartCommand-----------------");
        // Passes the base class result through, so restart behaviour is the platform default for a
        // plain Service.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * create notification to make alive on program background
     */
    private void statrtForgroundNotification() {
        Intent notificationIntent = new Intent(this, DiscussActivity.class);
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_MUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, flag);
        String appName = this.getApplicationName();
        if (TextUtils.isEmpty(appName)) {
            appName = getPackageName();
        }

        Notification.Builder builder = new Notification.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentTitle(appName)
                .setContentText(getString(R.string.vmail_notify_content, appName))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("vmail", getString(R.string.vmail_notify_channel_name), NotificationManager.IMPORTANCE_MIN);
            channel.setDescription(getString(R.string.vmail_notify_channel_description));
            channel.setImportance(NotificationManager.IMPORTANCE_MIN);
            channel.enableVibration(false);
            channel.enableLights(false);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId("vmail");
        } else {
            builder.setSound(null);
            builder.setVibrate(null);
            builder.setLights(Color.TRANSPARENT, 0, 0);
        }
        startForeground(BACKUP_SERVICE_NOTIFICATION_ID, builder.build());
  }

    /**
     * Returns the label of this package as the launcher shows it, or an empty string if the
     * package lookup throws.
     */
    private String getApplicationName() {
        PackageManager packageManager = getPackageManager();
        try {
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the flag does not cancel a request already in flight. That request's callback
        // still calls subscribe once, which then returns at the check and ends the loop.
        destroyed = true;
        getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        Log.i(TAG, ">>>> service onDestroy-----------------");
    }

    /**
     * Chooses the startup path from the stored sid alone. A non-blank sid goes straight to
     * subscribe and sign-in. A blank or null sid first asks the server for a new one.
     */
    private void initDiscussService() {
        String sid = DiscussManager.getInstance().getSID();
        Account account = DiscussManager.getInstance().getmAccount();
        if (StringUtils.isNotBlank(sid)) {//1 ------只判断是否有人sid
            Log.i(TAG, ">>>> service have sid in local execute subscribe -----------------");
            // The subscribe loop starts before sign-in finishes. If the server answers 566 in the
            // meantime, the loop itself runs the login again.
            subscribe(account, sid);
            if (account.getIsHavemfa()) {
                registerDevice(account, sid);
            } else {
                discussLogin(account, sid);
            }
        } else {
            Log.i(TAG, ">>>> service have no sid in local execute connection first-----------------");
            // The sid passed here is blank. The callback reads its own sid from the reply instead.
            getConnect(account, sid);
        }
    }

    /**
     * discuss service  connection interface
     *
     * @param account
     * @param sid
     */
    private void getConnect(Account account, String sid) {
        // Asks the server for a new session. On a reply shaped like {"D":{"sid":...}}, it stores
        // the sid and starts the same subscribe plus sign-in pair as initDiscussService. A reply
        // without "D" or without "sid" inside it does nothing further.
        DiscussProtocol.getInstance().getConnect(account, new VmailCallBack<JSONObject>() {

            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                // The body is read once, decoded as UTF-8 and parsed into a fastjson object, and
                // onResponse receives that object. The other callbacks in this class repeat this
                // parse step.
                return JSON.parseObject(new String(response.body().bytes(), "utf-8"));
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                try {
                    if (response.containsKey("D")) {
                        JSONObject roleObject = response.getJSONObject("D");
                        if (roleObject.containsKey("sid")) {
                            Log.i(TAG, "discuss services connected successed");
                            // This local sid hides the method parameter. Everything below uses the
                            // freshly issued value.
                            String sid = roleObject.getString("sid");
                            // Stored in the manager, so the next time the service is created
                            // initDiscussService takes the branch that skips connect.
                            DiscussManager.getInstance().setSID(sid);
                            subscribe(account, sid);
                            if (account.getIsHavemfa()) {
                                registerDevice(account, sid);
                            } else {
                                discussLogin(account, sid);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, ">>>> discuss services connected failed : " + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * discuss service register device interface
     *
     * @param account
     * @param sid
     */
    private void registerDevice(Account account, String sid) {
        try {
            // Accounts with MFA register this device first. Only a reply with R equal to 0 moves
            // on to discussMFALogin. Any other reply logs the server's "E" text and stops the MFA
            // path there.
            DiscussProtocol.getInstance().registerDevice(account, sid, new VmailCallBack<JSONObject>() {
                @Override
                public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                    return JSON.parseObject(new String(response.body().bytes(), "utf-8"));
                }

                @Override
                public void onResponse(JSONObject response, int id) {
                    // A reply that lacks "R" counts as a failure and falls through to the else
                    // branch.
                    if (response.containsKey("R") && response.getInteger("R") == 0) {
                        discussMFALogin(account, sid);
                        Log.i(TAG, ">>>> discuss services device register successed");
                    } else {
                        Log.i(TAG, ">>>> discuss services device register failed：" + response.getString("E"));
                    }
                }
            });
        } catch (Exception e) {
            // This catch only covers exceptions thrown while the request is being set up. Failures
            // reported later through the callback never reach it.
            Log.i(TAG, ">>>> >>>> discuss services device register failed: [%s]", e.toString());
        }
    }

    /**
     * discuss service login interface
     *
     * @param account
     * @param sid
     */
    private void discussLogin(Account account, String sid) {
        // Plain sign-in for accounts without MFA. On R equal to 0 it runs the same two follow-up
        // steps as discussMFALogin: the conversation list request, then the push token.
        DiscussProtocol.getInstance().discussLogin(account, sid, new VmailCallBack<JSONObject>() {
            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                return JSON.parseObject(new String(response.body().bytes(), "utf-8"));
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                // The subscribe loop also calls this method again whenever it sees 566, so sign-in
                // can run more than once per session.
                if (response.containsKey("R") && response.getInteger("R") == 0) {
                    Log.i(TAG, ">>>> discuss services login successed");
                    vmailList(sid);
                    setPushParams(account, sid);
                } else {
                    Log.i(TAG, ">>>> discuss services login failed：" + response.getString("E"));
                }
            }
        });
    }

    /**
     * discuss service MFAlogin interface
     *
     * @param account
     * @param sid
     */
    private void discussMFALogin(Account account, String sid) {
        // MFA counterpart of discussLogin, reached from registerDevice on success or from the
        // subscribe loop on 566. It sends the same sid, and its success path matches discussLogin.
        DiscussProtocol.getInstance().discussMFALogin(account, sid, new VmailCallBack<JSONObject>() {
            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                return JSON.parseObject(new String(response.body().bytes(), "utf-8"));
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (response.containsKey("R") && response.getInteger("R") == 0) {
                    Log.i(TAG, ">>>> discuss services login successed");
                    vmailList(sid);
                    setPushParams(account, sid);
                } else {
                    Log.i(TAG, ">>>> discuss services login failed：" + response.getString("E"));
                }
            }
        });
    }

    /**
     * Asks for the conversation list once the session is signed in (a request of the IM tab made
     * before that gets 566); the list comes back through the subscribe loop (VMAIL) into the
     * dialogs the IM tab lists.
     */
    private void vmailList(String sid) {
        // Requests the aggregated conversation list for the sid, passing 100 as the second
        // argument.
        DiscussProtocol.getInstance().vmailAggregationList(sid, 100, new VmailCallBack<JSONObject>() {
            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                return JSON.parseObject(new String(response.body().bytes(), "utf-8"));
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                // The direct reply is only logged. The list itself is written to Dialog rows by
                // the VMAIL case of parsingResponse.
                Log.i(TAG, ">>>> vmail list requested：" + response.toJSONString());
            }
        });
    }

    /**
     * Once the session is signed in, the chat server learns the device's push token, if push has
     * registered.
     */
    private void setPushParams(Account account, String sid) {
        // A blank or null token skips the call entirely. Nothing retries this later, so the server
        // only learns a token that exists at sign-in time.
        if (StringUtils.isNotBlank(Push.getPushToken())) {
            DiscussManager.getInstance().setPushParams(account, Push.getPushToken(), sid);
        }
    }

    /**
     * discuss service subscribe interface
     *
     * @param account
     * @param sid
     */
    private void subscribe(Account account, String sid) {
        // Checked at each turn, so the loop stops at the first subscribe call made after
        // onDestroy.
        if (destroyed) {
            return;
        }
        // Long-running receive loop. Each reply or error ends in another subscribe call with the
        // same account and sid, except for 562 and 599, which hand over to getConnect.
        DiscussProtocol.getInstance().subscribe(account, sid, new VmailCallBack<JSONObject>() {
            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                // The raw reply text is logged before parsing, so unparseable bodies still show up
                // in the log.
                String string = new String(response.body().bytes(), "utf-8");
                Log.i(TAG, ">>>> subscribe interface [result : %s]", string);
                return JSON.parseObject(string);
            }


            @Override
            public void onResponse(JSONObject response, int id) {
                // Replies that carry "R" are treated as status codes: only 0 goes to
                // parsingResponse. Unknown codes do nothing but re-subscribe. A reply without "R"
                // is treated as pushed data.
                if (response.containsKey("R")) {
                    switch (response.getInteger("R")) {
                        case 0:
                            parsingResponse(response);
                            break;
                        // connection required again
                        case 562:
                        case 599:
                            // 562 and 599 fetch a fresh sid. Once connected, getConnect starts its
                            // own subscribe call, so the dead sid is not subscribed again.
                            getConnect(account, sid);
                            return;
                        // authentication required
                        case 566:
                            Log.i(TAG, ">>>> required auth [result : %s]", response.toJSONString());
                            // Re-runs the sign-in that matches the account type with the current
                            // sid. The loop keeps polling meanwhile, and later replies may still
                            // get 566 until the login succeeds.
                            if (account.getIsHavemfa()) {
                                discussMFALogin(account, sid);
                            } else {
                                discussLogin(account, sid);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // Pushed data without a status code, for example a new message whose "U"
                    // prefix is not in the known list, goes to the default branch of
                    // parsingResponse.
                    parsingResponse(response);
                }
                // This re-subscribe runs after every response except 562/599. It is what keeps
                // the loop alive, so removing it stops all incoming messages.
                subscribe(account, sid);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                // Re-subscribes at once with the same sid, with no delay or backoff. A steady
                // network failure therefore repeats the request as fast as the errors come back.
                subscribe(account, sid);
                Log.e(TAG, ">>>> subscribe interface error：" + e.toString());
            }
        });
    }

    //FACES=>VID
    private void face(String vid, String sid) {
        DiscussProtocol.getInstance().face(vid, sid, new VmailCallBack() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                android.util.Log.i(TAG, "parseNetworkResponse: 头像");
                return null;
            }

            @Override
            public void onResponse(Object response, int id) {

            }
        });
    }

    /**
     * parsingResponse
     *
     * @param response
     */
    private void parsingResponse(JSONObject response) {
        // Dispatches on the part of "U" before the first underscore. For example, "PULL_42"
        // selects the PULL case. A reply without "U" is ignored. Any exception, such as a missing
        // "D" or "A" array, is caught and logged here. Because of that, subscribe still re-issues
        // itself after a malformed reply.
        try {
            if (response.containsKey("U")) {
                Log.i(TAG, ">>>> request single uuid： %s", response.getString("U"));
                // split keeps the whole string when there is no underscore, so "SEND" and "SEND_x"
                // both reach the SEND case.
                switch (response.getString("U").split("_")[0]) {
                    case "SUBLIST":
                        if (manager.msgListener != null) {
                            manager.msgListener.serviceCallback(response);
                        }
                        break;//subscribe：VID监听列表
                    case "PULL":
                        JSONArray pullArray = response.getJSONArray("D");
                        // Reverses the array in place before saving. The messages are saved in the
                        // opposite order from the one the server sent, and the listener's pull
                        // callback receives the reversed array too.
                        Collections.reverse(pullArray);
                        for (int i = 0; i < pullArray.size(); i++) {
                            JSONObject nodeObject = pullArray.getJSONObject(i);
                            // Each message starts as TEXT with its "message" text, and
                            // initWithObject then fills in the rest from the node. saveMessage
                            // later overrides the type for attachments.
                            Messages msg = new Messages("TEXT", nodeObject.getString("message"));
                            msg.initWithObject(nodeObject);
                            // Passing true routes each message to the listener's historyMessage
                            // instead of recentlyMessage.
                            saveMessage(msg, true);
                        }
                        if (manager.msgListener != null) {
                            manager.msgListener.pull(response);
                        }
                        break;//pull：个人会话详情（ 历史消息
                    case "VMAIL":
                        Log.i(TAG, "列表parsingResponse123456: " + response);
                        JSONArray array = response.getJSONArray("D");
                        // Each element becomes a Dialog keyed by "vmail_vid", carrying subject,
                        // preview, message id, time, sender address and display name. saveOrUpdate
                        // inserts a new conversation or updates an existing one.
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Dialog dialog = new Dialog();
                            dialog.setVid(object.getString("vmail_vid"));
                            dialog.setSubject(object.getString("subject_digest"));
                            dialog.setPreview(object.getString("content_digest"));
                            dialog.setMessageId(object.getString("message_id"));
                            dialog.setModify(object.getLong("vmail_time"));
                            dialog.setFrom(object.getString("from_email"));
                            dialog.setNickName(object.getString("from_display"));
                            dialogViewModel.saveOrUpdate(dialog);
                        }
                        Log.i(TAG, "列表parsingResponse: " + array);
                        break;
                    case "FACES":
                        Log.i(TAG, "头像parsingResponse123456: " + response);

                        break;
                    case "SYNC":
                        if (manager.msgListener != null) {
                            manager.msgListener.sync(response);
                        }
                        break;//会话消息已读同步通知
                    case "SEND":
                        if (manager.msgListener != null) {
                            manager.msgListener.send(response);
                        }
                        break;
                    case "AUTH":
                    case "BIND":
                    case "MFAUTH":
                        //接口返回-不处理
                        break;
                    case "SETPUSHPARAMS":
                        Log.i(TAG, ">>>> SETPUSHPARAMS:%s", response.toJSONString());
                        break;
                    case "GETPUSHPARAMS":
                        Log.i(TAG, ">>>> GETPUSHPARAMS:%s", response.toJSONString());
                        break;
                    default:
                        // Any unrecognised prefix is treated as a new incoming message. Only the
                        // first element of the first inner array of "A" is read, so further
                        // messages in the same reply are not saved here.
                        JSONArray jsonArray = response.getJSONArray("A");
                        JSONObject nodeObject = jsonArray.getJSONArray(0).getJSONObject(0);//第一条消息
                        Messages msg = new Messages("TEXT", nodeObject.getString("message"));
                        msg.initWithObject(nodeObject);
                        // Passing false marks the message as live, so the listener receives
                        // recentlyMessage.
                        saveMessage(msg, false);
                        break;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
    }

    /**
     * saveMessage to db
     *
     * @param msg
     */
    public void saveMessage(Messages msg, boolean isPull) {
        // Each attachment is stored as its own record (a copy of the same Messages object, whose
        // type, attachment and unique id are overwritten on every pass).
        if (msg.getAttachments() != null && msg.getAttachments().size() > 0) {
            // Runs before getMessageAttPath, which is read on the next line and may depend on this
            // directory.
            msg.setAttachmentDirectory(discussaAttDirectory);
            String message_att_path = msg.getMessageAttPath();
            // The unique id is read once before the loop. For example, id "m1" with two
            // attachments gives records "m1att0" and "m1att1" rather than "m1att0att1".
            String uuid = msg.getUniqueid();
            for (int i = 0; i < msg.getAttachments().size(); i++) {
                Attachments att = msg.getAttachments().get(i);
                msg.setUniqueid(uuid + "att" + i);
                // The attachment name gets the message's original id as a prefix. For example,
                // "a.png" on message "m1" becomes "m1a.png", which keeps same-named files from
                // different messages apart.
                att.setName(uuid + att.getName());
                //保存附件到temp
                String attPath = att.saveToTemp(message_att_path);
                // Substring match on the attachment type. "image/png" or "jpeg" yields IMAGE.
                // "application/pdf" yields FILE.
                if (att.getType().contains("image") || att.getType().contains("jpg") || att.getType().contains("jpeg") || att.getType().contains("png") || att.getType().contains("bmp")) {
                    msg.setType("IMAGE");
                } else {
                    msg.setType("FILE");
                }
                // The record points at the saved temp path that saveToTemp returned, not at the
                // attachment's original location.
                msg.setAttachment(attPath);
                // The listener receives the shared msg object itself, not a copy. A listener that
                // holds on to it will see the fields change as the loop continues.
                if (manager.msgListener != null) {
                    if (isPull) {
                        manager.msgListener.historyMessage(msg);
                    } else {
                        manager.msgListener.recentlyMessage(msg);
                    }
                }
                // The open conversation (listener set and VID equal) updates its total. Any other
                // conversation updates its unread count. msg.getVid() must not be null here.
                // The save runs later, after the next attachment has changed msg, so it gets a copy.
                mRepository.saveOrUpdate(msg.copy());
                //更新未读数
                if (manager.msgListener != null && StringUtils.isNotBlank(manager.getVID()) && msg.getVid().equals(manager.getVID())) {
                    manager.updateConversationTotal(msg.getVid());
                } else {
                    manager.updateConversationMum(msg.getVid());
                }
            }
        } else {
            // Messages without attachments are passed to the listener and saved as a single record
            // under their own unique id.
            if (manager.msgListener != null) {
                if (manager.msgListener != null) {
                    if (isPull) {
                        manager.msgListener.historyMessage(msg);
                    } else {
                        manager.msgListener.recentlyMessage(msg);
                    }
                }
            }
            mRepository.saveOrUpdate(msg);
            //更新未读数
            if (manager.msgListener != null && StringUtils.isNotBlank(manager.getVID()) && msg.getVid().equals(manager.getVID())) {
                manager.updateConversationTotal(msg.getVid());
            } else {
                manager.updateConversationMum(msg.getVid());
            }
        }
        // One notification per saveMessage call, posted only while no activity is resumed. For
        // attachments it describes the last one processed, because msg ends the loop with that
        // attachment's type.
        if (!isForground) {
            setNotice(DiscussServices.this, msg);
        }
    }


    public void setNotice(Context context, Messages msg) {
        Intent intent = new Intent();
        // Tapping opens DiscussActivity with the conversation's VID in the "Vid" extra. SINGLE_TOP
        // reuses an instance already on top instead of stacking a new one.
        intent.setClass(context, DiscussActivity.class);
        intent.putExtra("Vid", msg.getVid());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent;
        int flags;
        // Both branches use the VID's hashCode as the request code. Distinct conversations
        // therefore get distinct PendingIntents, and repeat messages in one conversation reuse
        // theirs. FLAG_IMMUTABLE on API 31 and later gives the intent the mutability flag that
        // platform requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_IMMUTABLE;
            pendingIntent = PendingIntent.getActivity(context, msg.getVid().hashCode(), intent,
                    flags);
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
            pendingIntent = PendingIntent.getActivity(context, msg.getVid().hashCode(), intent,
                    flags);
        }

        // This local NotificationManager hides the DiscussManager field named manager for the rest
        // of this method.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and later, sound, vibration, lights and importance come from the "vmail_local"
        // channel. Once a channel exists, later calls to createNotificationChannel with the same
        // id do not change those settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("vmail_local", "微邮件通知", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setShowBadge(true);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            long[] panttern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
            channel.setVibrationPattern(panttern);

            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            String path = "android.resource://" + getPackageName() + "/" + R.raw.default_notify;
            channel.setSound(Uri.parse(path), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        // The builder's vibration, lights and sound only take effect below API 26. On newer
        // versions the channel's settings apply.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "vmail_local");
        builder.setSmallIcon(R.drawable.ic_launcher);
        long[] pattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
        builder.setVibrate(pattern);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setLights(Color.RED, 1000, 1000);

        String path = "android.resource://" + getPackageName() + "/" + R.raw.default_notify;
        builder.setSound(Uri.parse(path), AudioManager.STREAM_NOTIFICATION);
        builder.setAutoCancel(true);
        builder.setContentTitle("微邮件提醒");
        // Image and file messages show a fixed text. Any other type shows the message body itself.
        switch (msg.getType()) {
            case "IMAGE":
                builder.setContentText("收到一张图片");
                break;
            case "FILE":
                builder.setContentText("收到一个文件");
                break;
            default:
                builder.setContentText(msg.getMessage());
                break;
        }

        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        if (manager != null) {
            // The notification id is also the VID's hashCode, so a newer message in the same
            // conversation replaces the earlier notification instead of adding a second one.
            manager.notify(msg.getVid().hashCode(), notification);
        }
    }

    //通过监听Activity的生命周期，增减count值。判断应用是否完全在后台。
    private void listenForForeground() {
        // Registered on the Application, so the callbacks see every activity in the process, not
        // only the chat screens.
        getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.i(TAG, "onActivityCreated-----------------");
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Any activity resume marks the app as foreground again.
                activityCount++;
                if (!isForground) {
                    isForground = true;
                    Log.e(TAG, ">>>> app into forground---------");
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Going from activity A to activity B pauses A before B resumes. The count drops
                // to 0 in between, so the app briefly reads as background, then returns to 1.
                if (activityCount > 0) {
                    activityCount--;
                }
                // With every resumed activity paused, the flag turns false, and saveMessage then
                // starts posting notifications for each stored message.
                if (activityCount == 0) {
                    isForground = false;
                    Log.e(TAG, ">>>> app into background---------");
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void refreshConversionFragment(Messages message) {
        Message handlerMessage = Message.obtain();
        handlerMessage.obj = message;
        ConversionFragment.handler.sendMessage(handlerMessage);
    }
}
