/*
 * Connects the app to Xiaomi push through the MiPush SDK. init reads the app id and key from the
 * manifest meta-data and stops with a failure result if either is empty. Otherwise it starts SDK
 * registration and then hands on to the base client. register later asks the SDK for the
 * registration id, saves it under the "MIPush" name, registers the device and reports the outcome,
 * and getPushToken returns that saved value. unRegister and setReceiveNotifyMsg call the SDK with
 * the context stored by init, so init must run first.
 */
package com.pelvora.push.miui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelvora.push.Push;
import com.pelvora.push.R;
import com.pelvora.push.core.AbsPushClient;
import com.pelvora.push.util.PushUtils;
import com.tencent.mars.xlog.Log;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiuiPushClient extends AbsPushClient {

    public static final String MIUI_PUSH_PLATFORM_NAME = "MIPush";
    public static final int MIUI_PUSH_PLATFORM_CODE = 1002;
    private static final String TAG = MiuiPushClient.class.getSimpleName();

    // 小米推送APPID
    private static final String MIUI_PUSH_APP_ID = "XIAOMI_APPID";
    // 小米推送APPKEY
    private static final String MIUI_PUSH_APP_KEY = "XIAOMI_APPKEY";


    private Context mContext;
    private String mAppId;
    private String mAppKey;

    @Override
    public void init(Context context) {
        Log.i(TAG, ">>>> vpush miui pushclient initialize : begin" );
        // The application context is kept rather than the caller's, so a short-lived context such
        // as an Activity is not held for the life of the client.
        this.mContext = context.getApplicationContext();

        // 初始化push推送服务

        try {
            ApplicationInfo appInfo = this.mContext.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The value is trimmed and every "MI-" is removed, so " MI-123 " becomes "123". If
            // there is no meta-data or no such key, trim throws a NullPointerException, which is
            // caught below, and the key on the next line is never read.
            mAppId = appInfo.metaData.getString(MIUI_PUSH_APP_ID).trim().replace( "MI-" , "");
            mAppKey = appInfo.metaData.getString(MIUI_PUSH_APP_KEY).trim().replace( "MI-" , "");
            Log.i(TAG  ,">>>> miui-push find XIAOMI_APPID and XIAOMI_APPKEY in AndroidManifest.xml 【%s | %s】" , mAppId , mAppKey);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,  ">>>> miui-push can't find XIAOMI_APPID or XIAOMI_APPKEY in AndroidManifest.xml with error 【%s】" ,e.getLocalizedMessage());
        }catch (NullPointerException e) {
            Log.e(TAG, ">>>> miui-push can't find XIAOMI_APPID or XIAOMI_APPKEY in AndroidManifest.xml with error【%s】",e.getLocalizedMessage());
        }
        Log.i(TAG, ">>>> miui-push PushClient register : begin" );
         // A null or empty id or key, including after a caught exception, reports command 1000
         // with status 1. It then returns before registerPush and super.init, so neither runs.
         if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey)) {
            Push.transmitCommandResult(this.mContext,
                    1000,
                    1,
                    null,
                    null,
                    context.getString(R.string.xiaomi_have_no_id_key));
            return ;
         }
        MiPushClient.registerPush(this.mContext, mAppId , mAppKey);
        super.init(context);
    }

    @Override
    public void register() {


        Log.i(TAG, ">>>> miui-push register : begain" );

        // The id is read from the SDK at call time, and a null or empty id takes the else branch.
        String token = MiPushClient.getRegId(mContext);

        if (!TextUtils.isEmpty(token)) {

            //保存推送token
            Log.i(TAG, ">>>> miui-push get token:" + token );
            // The id is saved before deviceRegister and the report, so getPushToken returns it
            // from here on.
            PushUtils.savePushToken(MiuiPushClient.MIUI_PUSH_PLATFORM_NAME, token);
            //注册设备到个人服务器
            deviceRegister();
            Push.transmitCommandResult(
                    mContext,
                    1000,
                    0,
                    token,
                    null,
                    "miui-push register susccess token : "+ token);
        }else {
            Log.e(TAG, ">>>> miui-push get token failed ");
            Push.transmitCommandResult(
                    mContext,
                    1000,
                    1,
                    token,
                    null,
                    "miui-push register error with null token");
        }
    }

    @Override
    public void unRegister() {

        Log.i(TAG, ">>>> miui-push PushClient unRegister : begin" );
        //使用通道服务注销
        try {
            // deviceUnregister and the success result run only if this call returns normally. Any
            // exception thrown here or by deviceUnregister is reported as command 1001 with status
            // 1.
            MiPushClient.unregisterPush(this.mContext);
            //注销设备到个人服务器
            deviceUnregister();
            Log.i(TAG, ">>>> miui-push unregister success");
            Push.transmitCommandResult(
                    mContext,
                    1001,
                    0,
                    null,
                    null,
                    "miui-push unregister success");
        }catch (Exception e){
            Log.e(TAG,  ">>>> miui-push unregister failed [%s]" , e.getLocalizedMessage());
            Push.transmitCommandResult(
                    mContext,
                    1001,
                    1,
                    null,
                    null,
                    "miui-push unregister failed :"+ e.getLocalizedMessage());
        }
    }

    @Override
    public String getPushToken() {
       // This reads the stored token rather than asking the SDK, so it only reflects what register
       // last saved.
       return PushUtils.getPushToken(MIUI_PUSH_PLATFORM_NAME);
    }

    @Override
    public void setReceiveNotifyMsg(boolean receiveNotifyMsg) {
        Log.i(TAG, ">>>> miui-push control the display of notification messages:begin" );
        // true resumes and false pauses SDK push delivery, both with a null second argument.
        if (receiveNotifyMsg) {
            //打开通知
            MiPushClient.resumePush(mContext, null);
        } else {
            //关闭通知
            MiPushClient.pausePush(mContext, null);
        }
    }

    @Override
    public int getPlatformCode() {
        return MIUI_PUSH_PLATFORM_CODE;
    }

    @Override
    public String getPlatformName() {
        return MIUI_PUSH_PLATFORM_NAME;
    }
}
