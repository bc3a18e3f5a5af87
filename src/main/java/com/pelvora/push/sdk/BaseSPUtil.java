/*
 * Wraps one private preferences file for int values; puts use apply(), so they show in memory at
 * once and reach disk later.
 */
package com.pelvora.push.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push settings, kept in the "push_setting" preferences file.
 */
public class BaseSPUtil {

    private final SharedPreferences mSharedPreferences;

    public BaseSPUtil(Context context) {
        mSharedPreferences = context.getSharedPreferences("push_setting", Context.MODE_PRIVATE);
    }

    /**
     * defaultValue comes back when the key was never written.
     */
    public int getInt(String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }
}
