/*
 * Stand-in for Xiaomi's MiPush SDK (a vendor service, not served): only the calls the app makes.
 * Registration gives this app on this device a registration id at once (the real SDK gets one
 * from Xiaomi's servers later) and keeps it, with the paused flag, in the "mipush" preferences.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MiPushClient {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences preferences = preferences(context);
        if (!(appId + ":" + appKey).equals(preferences.getString("app", null))) {
            preferences.edit().putString("app", appId + ":" + appKey)
                    .putString("regId", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public static String getRegId(Context context) {
        return preferences(context).getString("regId", null);
    }

    public static void unregisterPush(Context context) {
        preferences(context).edit().remove("app").remove("regId").apply();
    }

    public static void resumePush(Context context, String category) {
        preferences(context).edit().putBoolean("paused", false).apply();
    }

    public static void pausePush(Context context, String category) {
        preferences(context).edit().putBoolean("paused", true).apply();
    }
}
