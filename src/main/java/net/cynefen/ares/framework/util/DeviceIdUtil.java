package net.cynefen.ares.framework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

import net.cynefen.ares.framework.VmailApplication;

public class DeviceIdUtil {

    private static final String PREFERENCES_NAME = "device_id";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * The device's ANDROID_ID. Where the system has none, a random id is made once and kept in the
     * app's preferences, so the same device id is sent every time. A null context (an Account read
     * back from the database has none) falls back to the application.
     */
    public static synchronized String getDeviceId(Context context) {
        if (context == null) {
            context = VmailApplication.getInstance();
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }
}
