/*
 * Singleton that holds the current account, context, session id (SID) and open dialog id (VID) for
 * the discussion module. setDiscussParams must run first. It points the network protocol at the
 * account's server URL, opens the account's database, creates the dialog repository and starts the
 * background service; later calls that use mContext or dialogRepository depend on it.
 * showDiscussActivity records the VID and navigates, while resetVid clears the VID together with
 * the message listener. Push binding is a two-step chain: setPushParams posts the token and, on
 * response, getPushParams queries the stored binding.
 */
package com.galvario.vmail.discuss;

import android.content.Context;
import android.content.Intent;

import com.galvario.vmail.discuss.db.base.DbManager;
import com.galvario.vmail.discuss.db.repository.DialogRepository;
import com.galvario.vmail.discuss.httpservice.DiscussProtocol;
import com.galvario.vmail.discuss.listener.MessageListener;
import com.galvario.vmail.discuss.model.Dialog;
import com.galvario.vmail.discuss.service.DiscussServices;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.tencent.mars.xlog.Log;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.framework.http.VmailCallBack;

import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class DiscussManager {

    private static final String TAG = "DiscussManager";

    /**
     * Holder idiom: the nested class is initialized only on the first getInstance call, and JVM
     * class initialization creates the single instance exactly once, even across threads.
     */
    private static class DiscussManagerHolder {
        private static DiscussManager instance = new DiscussManager();
    }

    /**
     * Public and also settable; resetVid sets it back to null.
     */
    public MessageListener msgListener;

    public void setMsgListener(MessageListener msgListener) {
        this.msgListener = msgListener;
    }

    private Account mAccount;
    private Context mContext;
    /**
     * When not blank, this field wins over the account's own sid in getSID.
     */
    private String SID;
    private String VID;
    private DialogRepository dialogRepository;

    private DiscussManager() {

    }

    public static DiscussManager getInstance() {
        return DiscussManagerHolder.instance;
    }


    /**
     * Takes the SID from the account, so account must be non-null.
     */
    public void setDiscussParams(Account account, Context context) {
        Log.i(TAG, ">>>> Start init discuss manager--------------------");
        this.setDiscussParams(account.getSid(), account, context);
    }

    /**
     * Protocol and database are set up before the repository is constructed, and the service is
     * started last, after the context field is assigned.
     */
    public void setDiscussParams(String _SID, Account _account, Context _context) {
        SID = _SID;
        mAccount = _account;
        mContext = _context;

        //初始化网络
        DiscussProtocol.getInstance().setContext(mContext, _account.getmServerUrl());
        //初始化数据库
        DbManager.getInstance().Initialize(mContext, _account.singleDataBaseName());
        dialogRepository = new DialogRepository();
        Log.e(TAG, ">>>> init discuss server with [sid: %s | account: %s]", SID, _account.getEmail());
        startDiscussService();
    }

    /**
     * Falls back in order: field SID if not blank, else the account's sid if not blank, else logs
     * and returns null. Example: SID is blank and the account sid is "abc", so the result is
     * "abc".
     */
    public String getSID() {
        if (StringUtils.isNotBlank(SID)) return SID;
        else if (mAccount != null && StringUtils.isNotBlank(mAccount.getSid()))
            return mAccount.getSid();
        else Log.e(TAG, ">>>> discuss sid is null object");

        return null;
    }

    /**
     * A blank sid is ignored. Otherwise it is stored here and persisted to the account through
     * saveOrUpdate, but only when an account is set.
     */
    public void setSID(String sid) {
        if (StringUtils.isNotBlank(sid)) {
            SID = sid;
            if (mAccount != null) {
                mAccount.setSid(sid);
                mAccount.saveOrUpdate();
            } else {
                Log.e(TAG, ">>>> discuss update sid faild becouse of mAccount is null object");
            }
        } else {
            Log.e(TAG, ">>>> discuss sid can't be null object");
        }
    }

    public Account getmAccount() {
        return mAccount;
    }

    public void setmAccount(Account mAccount) {
        this.mAccount = mAccount;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public String getVID() {
        return VID;
    }

    public void setVID(String VID) {
        this.VID = VID;
    }

    public void resetVid() {
        this.VID = null;
        this.msgListener = null;
    }

    /**
     * Uses mContext, so setDiscussParams or setmContext must have run first.
     */
    public void startDiscussService() {
        Intent intent = new Intent(mContext, DiscussServices.class);
        mContext.startService(intent);
    }

    public void stopDiscussService() {
        Intent intent = new Intent(mContext, DiscussServices.class);
        mContext.stopService(intent);
    }

    /**
     * VID is set before navigating, so getVID reports the dialog being opened. Dialog fields
     * travel as string extras under the keys Vid, Subject, MailId, Preview, NickName and From.
     */
    public void showDiscussActivity(Dialog item) {
        VID = item.getVid();
        ARouter.getInstance().build("/module/discuss/discussActivity")
                .withString("Vid", item.getVid())
                .withString("Subject", item.getSubject())
                .withString("MailId", item.getMessageId())
                .withString("Preview", item.getPreview())
                .withString("NickName", item.getNickName())
                .withString("From", item.getFrom())
                .navigation();
    }

    /**
     * Delegates to the repository, which exists only after setDiscussParams.
     */
    public void updateConversationMum(String conversionId) {
        dialogRepository.updateUnreadAndTotal(conversionId);
    }

    public void updateConversationTotal(String vid) {
        dialogRepository.updateTotal(vid);
    }

    /**
     * The response body is decoded as UTF-8 and parsed as JSON. A successful response chains into
     * getPushParams with the same account and sid.
     */
    public void setPushParams(Account account, String token, String _sid) {
        Log.i(TAG, "开始绑定设备推送信息 ：" + token);
        DiscussProtocol.getInstance().setPushParams(account, token, _sid, new VmailCallBack<JSONObject>() {

            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                return JSON.parseObject(new String(response.body().bytes(), "utf-8"));
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                Log.i(TAG, "绑定设备推送信息完成 ：" + response.toJSONString());
                getPushParams(account, _sid);
            }
        });
    }

    /**
     * Only logs the parsed response and reuses the binding-complete log text.
     */
    public void getPushParams(Account account, String _sid) {
        Log.i(TAG, "开始获取设备推送信息 ：" + _sid);
        DiscussProtocol.getInstance().getPushParams(account, _sid,  new VmailCallBack<JSONObject>() {

            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                return JSON.parseObject(new String(response.body().bytes(), "utf-8"));
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                Log.i(TAG, "绑定设备推送信息完成 ：" + response.toJSONString());
            }
        });
    }
}
