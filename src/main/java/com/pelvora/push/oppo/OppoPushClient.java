/*
 * Connects the app to OPPO push through HeytapPushManager. init reads the key, id and secret from
 * the manifest meta-data and fails early when the key or secret is empty; otherwise it initialises
 * the SDK and the base client. register and unRegister only call the SDK. Their outcome arrives
 * later in mPushCallback, which saves the token, registers or unregisters the device and reports
 * results for commands 1000 and 1001. getPushToken reads back the token that callback stored under
 * the "OPPOPush" name.
 */
package com.pelvora.push.oppo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelvora.push.Push;
import com.pelvora.push.R;
import com.pelvora.push.core.AbsPushClient;
import com.pelvora.push.util.PushUtils;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.tencent.mars.xlog.Log;

public class OppoPushClient extends AbsPushClient {

    public static final String OPPO_PUSH_PLATFORM_NAME = "OPPOPush";
    public static final int OPPO_PUSH_PLATFORM_CODE = 1004;
    private static final String TAG = OppoPushClient.class.getSimpleName();

    // OPPO推送APPKEY
    private static final String OPPO_PUSH_APP_KEY = "OPPO_APPKEY";

    // OPPO推送APPID
    private static final String OPPO_PUSH_APP_ID = "OPPO_APPID";

    //OPPO推送APPSECRET
    private static final String OPPO_PUSH_APP_SECRET = "OPPO_APPSECRET";

    private Context mContext;
    private String mAppId;
    private String mAppKey;
    private String mAppSecret;

    //push callback
    private ICallBackResultService mPushCallback = new ICallBackResultService() {

        // This is the only place in the class that saves the OPPO token, so getPushToken reflects
        // the last successful reply delivered here rather than anything returned by register.
        @Override
        public void onRegister(int code, String registerId) {
            // Code 0 means success, and registerId is the token. It is saved and reported as
            // command 1000 with status 0. Any other code reports status 1 with a null token.
            if(code == 0){
                Log.i(TAG, ">>>> vpush oppo-push get token:" + registerId);
                PushUtils.savePushToken(OppoPushClient.OPPO_PUSH_PLATFORM_NAME, registerId);
                //注册设备到个人服务器
                deviceRegister();
                Push.transmitCommandResult(
                        mContext,
                        1000,
                        0,
                        registerId,
                        null,
                        "oppo-push register susccess token : "+ registerId);

            }else{
                Log.e(TAG, ">>>> vpush oppo-push get token failed ");
                Push.transmitCommandResult(
                        mContext,
                        1000,
                        1,
                        null,
                        null,
                        "miui-push register error with null token");
            }
        }

        @Override
        public void onUnRegister(int code) {
            // This follows the same status rule as onRegister. Code 0 unregisters the device from
            // the server and reports command 1001 with status 0. Any other code reports status 1
            // without calling deviceUnregister.
            if (code == 0){
                //注销设备到个人服务器
                deviceUnregister();
                Log.i(TAG, ">>>> vpush oppo-push onUnRegister success");
                Push.transmitCommandResult(
                        mContext,
                        1001,
                        0,
                        null,
                        null,
                        "oppo-push unregister success");
            }else {
                Log.i(TAG, ">>>> vpush oppo-push onUnRegister fail");
                Push.transmitCommandResult(
                        mContext,
                        1001,
                        1,
                        null,
                        null,
                        "oppo-push unregister fail");
            }

        }

        @Override
        public void onGetPushStatus(int code, int status) {
            // The two status callbacks only log. A state counts as normal only when both code and
            // status are 0, so code 0 with status 1 takes the error branch.
            if (code == 0 && status == 0 ) {
                Log.i(TAG, "Push状态正常", "code=" + code + ",status=" + status);
            } else {
                Log.i(TAG, "Push状态错误", "code=" + code + ",status=" + status);
            }
        }

        @Override
        public void onGetNotificationStatus(int code, int status) {
            if (code == 0 && status == 0 ) {
                Log.i(TAG, "通知状态正常", "code=" + code + ",status=" + status);
            } else {
                Log.i(TAG, "通知状态错误", "code=" + code + ",status=" + status);
            }
        }

        @Override
        public void onError(int code, String message) {
            // Errors are logged only, and no command result is sent from this method.
            Log.e(TAG, ">>>> oppo-push error code=%d and error:" , code , message);
        }

        @Override
        public void onSetPushTime(int code, String result) {
            // The push-time reply is logged and otherwise ignored.
            Log.i(TAG, "SetPushTime", "code=" + code + ",result:" + result);
        }
    };

    @Override
    public void init(Context context) {

        // The context is kept exactly as passed in, and the SDK calls and the callback's results
        // all use it later.
        mContext = context;

        // 初始化push推送服务

        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // Each value is trimmed and every "OP-" is removed, so "OP-abc " becomes "abc". They
            // are read in the order key, id, secret, so a missing key leaves the id and secret
            // unread.
            mAppKey = appInfo.metaData.getString(OPPO_PUSH_APP_KEY).trim().replace( "OP-" , "");
            mAppId = appInfo.metaData.getString(OPPO_PUSH_APP_ID).trim().replace( "OP-" , "");
            mAppSecret = appInfo.metaData.getString(OPPO_PUSH_APP_SECRET).trim().replace( "OP-" , "");
        } catch (PackageManager.NameNotFoundException e) {
            // The key, id and secret keep whatever values they had before.
            e.printStackTrace();
            Log.e(TAG, ">>>> vpush oppo-push can't find XIAOMI_APPID or XIAOMI_APPKEY in AndroidManifest.xml with error【%s】",e.getLocalizedMessage());
        } catch (NullPointerException e) {
            // A missing value (or no meta-data at all): the values after it stay unset.
            Log.e(TAG, ">>>> vpush oppo-push can't find OPPO_APPKEY, OPPO_APPID or OPPO_APPSECRET in AndroidManifest.xml with error【%s】", e.getLocalizedMessage());
        }

        Log.i(TAG, ">>>> vpush oppo pushclient register : begin");
        // The id is not checked because register passes only the key and secret to the SDK. An
        // empty key or secret reports command 1000 with status 1 and skips both SDK and base
        // initialisation.
        if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mAppSecret)) {
            Push.transmitCommandResult(mContext,
                    1000,
                    1,
                    null,
                    null,
                    mContext.getString(R.string.xiaomi_have_no_id_key));
            return ;
        }
        HeytapPushManager.init(mContext, true);
        super.init(mContext);
    }

    @Override
    public void register() {
        // This returns at once, and the token or failure is delivered to mPushCallback.onRegister.
        // init must have filled the key and secret first.
        HeytapPushManager.register(mContext, mAppKey, mAppSecret, mPushCallback);
    }

    @Override
    public void unRegister() {
        // No callback is passed here, and in this class an unregister result is reported only from
        // mPushCallback.onUnRegister.
        HeytapPushManager.unRegister();
    }

    @Override
    public String getPushToken() {
        // This reads what onRegister saved, not the SDK's current state.
        return PushUtils.getPushToken(OppoPushClient.OPPO_PUSH_PLATFORM_NAME);
    }

    @Override
    public void setReceiveNotifyMsg(boolean receiveNotifyMsg) {
        Log.i(TAG, ">>>> vpush OPPO Push control the display of notification messages:begin" );
    }

    @Override
    public int getPlatformCode() {
        return OPPO_PUSH_PLATFORM_CODE;
    }

    @Override
    public String getPlatformName() {
        return OPPO_PUSH_PLATFORM_NAME;
    }
}
