/*
 * Stand-in for OPPO's HeyTap MSP push SDK (a vendor service, not served): only the calls the app
 * makes. Registration answers the callback with a registration id kept in the "heytap_push"
 * preferences (the real SDK gets one from OPPO's servers; none without the app's key); unregistering
 * drops it.
 */
package com.heytap.msp.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {

    private static Context sContext;
    private static ICallBackResultService sCallback;

    public static void init(Context context, boolean debug) {
        sContext = context.getApplicationContext();
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        sCallback = callback;
        if (appKey == null || appKey.isEmpty()) {
            callback.onRegister(-1, null);
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("heytap_push", Context.MODE_PRIVATE);
        String regId = preferences.getString("regId", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("regId", regId).apply();
        }
        callback.onRegister(0, regId);
    }

    public static void unRegister() {
        sContext.getSharedPreferences("heytap_push", Context.MODE_PRIVATE).edit().remove("regId").apply();
        if (sCallback != null) {
            sCallback.onUnRegister(0);
        }
    }
}
