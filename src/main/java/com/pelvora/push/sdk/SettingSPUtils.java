/*
 * Keeps the chosen push platform code in preferences through BaseSPUtil, behind a lazily created
 * shared instance built on the application context.
 */
package com.pelvora.push.sdk;

import android.content.Context;

import net.cynefen.ares.framework.MailChatApplication;

public class SettingSPUtils extends BaseSPUtil {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile SettingSPUtils sInstance;

    private final String KEY_SELECT_PUSH_PLATFORM = "push_platform_code";

    public SettingSPUtils(Context context) {
        super(context);
    }

    public static SettingSPUtils getInstance() {
        if (sInstance == null) {
            synchronized (SettingSPUtils.class) {
                if (sInstance == null) {
                    sInstance = new SettingSPUtils(MailChatApplication.getContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取当前选择的推送解决方案
     */
    public int getPushPlatformCode() {
        // Zero means no platform has been stored yet, and VPush treats that as a request to pick
        // one automatically.
        return getInt(KEY_SELECT_PUSH_PLATFORM, 0);
    }

    public void setPushPlatformCode(int platformCode) {
        putInt(KEY_SELECT_PUSH_PLATFORM, platformCode);
    }


}
