/*
 * Wraps a private SharedPreferences file named "Push", opened through Push's context, that holds
 * connection status, device info, per-platform tokens and tags. The class also provides small
 * string, array, set and JSON conversions and a manifest meta-data reader. Every preference write
 * uses apply, so it is queued to disk without blocking the caller. Tags are stored as one JSON
 * array string through fastjson2 and read back as TagInfo objects.
 */
package com.pelvora.push.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson2.JSON;
import com.pelvora.push.Push;
import com.pelvora.push.modle.TagInfo;
import com.tencent.mars.xlog.Log;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push工具类
 */

public final class PushUtils {

    private static final String TAG = "PushUtils";

    private static final String PREF_NAME = "Push";

    private static final String KEY_CONNECT_STATUS = "key_connect_status";
    private static final String KEY_DEVICE_INFO = "key_device_info";
    private static final String KEY_PUSH_TOKEN = "key_push_token_";
    private static final String KEY_DEFAULT_TAG = "key_default_tag";
    private static final String KEY_ALL_TAGS = "key_all_tags";


    private PushUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Each call fetches the preferences again through Push.getContext(), so every helper here
     * depends on that context being available.
     */
    public static SharedPreferences getPushSP() {
        return Push.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 存储推送客服端与服务器的连接状态
     *
     * @param status 连接状态：10（已断开）、11（连接中）、12（已连接）
     */
    public static void saveConnectStatus(int status) {
        getPushSP().edit().putInt(KEY_CONNECT_STATUS, status).apply();
    }

    /**
     * 获取推送客户端与服务器的连接状态
     *
     * @return 连接状态：10（已断开）、11（连接中）、12（已连接）
     */
    public static int getConnectStatus() {
        // Defaults to 10, the disconnected state, when nothing has been saved.
        return getPushSP().getInt(KEY_CONNECT_STATUS, 10);
    }

    /**
     * 保存设备信息
     *
     * @param deviceInfo 设备信息
     */
    public static void saveDeviceInfo(String deviceInfo) {
        getPushSP().edit().putString(KEY_DEVICE_INFO, deviceInfo).apply();
    }

    /**
     * 获取设备信息
     */
    public static String getDeviceInfo() {
        return getPushSP().getString(KEY_DEVICE_INFO, null);
    }



    public static void savePushToken(String platformName, String token) {
        Log.i(TAG,">>>> savePushToken:begin");
        // Tokens are keyed per platform by appending the name to the prefix, so "HMSPush" is
        // stored under key_push_token_HMSPush and each platform's token stays separate.
        getPushSP().edit().putString(KEY_PUSH_TOKEN + platformName, token).apply();
    }

    public static String getPushToken(String platformName) {
        // Returns an empty string, not null, when no token is stored for that platform.
        String token = getPushSP().getString(KEY_PUSH_TOKEN + platformName, "");
        Log.i(TAG,">>>> getPushToken:begin ==" + token);
        return token;
    }

    public static void deletePushToken(String platformName) {
        getPushSP().edit().remove(KEY_PUSH_TOKEN + platformName).apply();
    }

    public static void setDefaultTag(String defaultTag) {
        Log.i(TAG,">>>> setDefaultTag:begin");
        getPushSP().edit().putString(KEY_DEFAULT_TAG, defaultTag).apply();
    }
    public static String getDefaultTag() {
        Log.i(TAG,">>>> getDefaultTag:begin");
        return getPushSP().getString(KEY_DEFAULT_TAG,"");
    }

    public static void setAllTags(List<TagInfo> allTags) {
        Log.i(TAG,">>>> setAllTags:begin");
        // The whole list is serialised to one JSON array string, which replaces any earlier list.
        getPushSP().edit().putString(KEY_ALL_TAGS, JSON.toJSONString(allTags)).apply();
    }
    public static List<TagInfo> getAllTags() {
        Log.i(TAG,">>>> getAllTags:begin");
        String jsonArray = getPushSP().getString(KEY_ALL_TAGS, "");
        // A null parse result is replaced with an empty LinkedList, so callers can iterate and add
        // without a null check.
        List<TagInfo> tagInfoList = JSON.parseArray(jsonArray,TagInfo.class);
        if (tagInfoList == null) {
            tagInfoList = new LinkedList<>();
        }
        return tagInfoList;
    }

    /**
     * 将Collection转成使用逗号拼接的字符串
     */
    public static String collection2String(Collection<String> tags) {
        Iterator<String> iterator = tags.iterator();
        StringBuilder joinStr = new StringBuilder();
        while (iterator.hasNext()) {
            joinStr.append(iterator.next()).append(",");
        }
        // Trims the trailing comma left by the loop: [a, b] builds "a,b," and returns "a,b", while
        // an empty collection returns "".
        if (joinStr.length() > 0) {
            joinStr.deleteCharAt(joinStr.length() - 1);
        }
        return joinStr.toString();
    }

    /**
     * 将数组转成使用逗号拼接的字符串
     */
    public static String array2String(String... tags) {
        StringBuilder joinStr = new StringBuilder();
        for (String str : tags) {
            joinStr.append(str).append(",");
        }
        if (joinStr.length() > 0) {
            joinStr.deleteCharAt(joinStr.length() - 1);
        }
        return joinStr.toString();
    }

    /**
     * 将字符串切割成数组
     *
     * @param strings   被切割的字符串
     */
    public static String[] string2Array(String strings) {
        // Null or empty input gives an empty array rather than an array holding one empty string.
        // split also drops trailing empty pieces, so "a,b," gives [a, b].
        if (!TextUtils.isEmpty(strings)) {
            return strings.split(",");
        } else {
            return new String[0];
        }
    }

    /**
     * 将数组转成Set
     */
    public static Set<String> array2Set(String... array) {
        // Duplicates collapse and order is lost, so array2Set("a", "a", "b") has two entries.
        return new HashSet<>(Arrays.asList(array));
    }


    /**
     * json字符串转Map
     */
    public static Map<String, String> json2Map(String param) {
        Map<String, String> map = null;
        // Returns null for empty input and for malformed JSON, but an empty map for "{}".
        if (TextUtils.isEmpty(param)) return null;

        try {
            JSONObject jsonObject = new JSONObject(param);
            map = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                // Nested objects and arrays become their JSON text through String.valueOf, and a
                // JSON null becomes the string "null".
                map.put(key, String.valueOf(value));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return map;
    }


    /**
     * JSONObject转Map，value统一转成String
     */
    public static HashMap<String, String> toMap(JSONObject jsonObject) {

        // Unlike json2Map, a key whose get fails is skipped and the remaining keys are still
        // copied.
        if (jsonObject == null) {
            return null;
        }
        Iterator<?> it = jsonObject.keys();
        HashMap<String, String> map = new HashMap<>();
        while (it.hasNext()) {
            String key = it.next().toString();
            try {
                String value = String.valueOf(jsonObject.get(key));
                map.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }



    public static Bundle getMetaDatas(Context context) {

        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            // This may be null when the manifest declares no meta-data.
            return appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getLocalizedMessage());

        }
        return null;
    }

    /**
     * 获取在application中配置的属性值
     */
    public static String getStringValueInMetaData(Context context, String key) {
        Bundle metaData = getMetaDatas(context);
        if (metaData != null) {
            // Bundle.getString returns null when the value under the key is not a string, such as
            // a numeric meta-data value.
            return metaData.getString(key);
        }
        return null;
    }



    public static String formatConnectStatus(int status) {
        String state = "未知状态";
        // Any code other than 10, 11 or 12 falls through to the unknown-state label.
        switch (status){
            case 10:
                state = "已断开";
                break;
            case 11:
                state = "连接中";
                break;
            case 12:
                state = "已连接";
                break;
        }
        return state;
    }
}
