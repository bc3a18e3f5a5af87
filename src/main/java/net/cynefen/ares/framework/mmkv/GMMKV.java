/*
 * Offers static put and get calls on one encrypted, multi-process default MMKV store, passing the
 * shared instance to the MMKVHelper statics. The holder class creates that instance on the first
 * getInstance call, and the JVM's class initialisation runs that only once. The constructor reads
 * MailChatApplication.NEWMMKVCRYPTKEY at that moment, so a later change to that field does not
 * reach the open store.
 */
package net.cynefen.ares.framework.mmkv;

import com.tencent.mmkv.MMKV;

import java.util.Set;

import net.cynefen.ares.framework.MailChatApplication;

public class GMMKV extends MMKVHelper {

    public static String ALL_DOMAIN_LIST = "all_domain_list";

    /**
     * Private, so the holder's instance is the only one.
     */
    private GMMKV() {
        this.mSecretKey = MailChatApplication.NEWMMKVCRYPTKEY;
        mMMKV = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, mSecretKey);
    }

    private static class HelperHolder {
        private static GMMKV instance = new GMMKV();
    }

    public static GMMKV getInstance() {
        return HelperHolder.instance;
    }

    /**
     * KV存储
     *
     * @param key
     * @param value
     */
    public static void encode(String key, Object value) {
        // Picks the store call by runtime type; null and any other type are ignored without error.
        // A boxed number unboxes to the matching primitive overload, and a Set is stored as a
        // string set without checking its elements.
        if (value instanceof String) {
            encode(getInstance().mMMKV, key, (String) value);
        } else if (value instanceof Integer) {
            encode(getInstance().mMMKV, key, (Integer) value);
        } else if (value instanceof Boolean) {
            encode(getInstance().mMMKV, key, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            encode(getInstance().mMMKV, key, (Float) value);
        } else if (value instanceof Long) {
            encode(getInstance().mMMKV, key, (Long) value);
        } else if (value instanceof Double) {
            encode(getInstance().mMMKV, key, (Double) value);
        } else if (value instanceof byte[]) {
            getInstance().mMMKV.encode(key, (byte[]) value);
        } else if (value instanceof Set) {
            getInstance().mMMKV.encode(key, (Set<String>) value);
        }
    }

    /**
     * 获取数据方法
     *
     * @param key
     * @param defaultValue
     */
    public static boolean decodeBool(String key, boolean defaultValue) {
        return decodeBool(getInstance().mMMKV, key, defaultValue);
    }

    public static int decodeInt(String key, int defaultValue) {
        return decodeInt(getInstance().mMMKV, key, defaultValue);
    }


    public static long decodeLong(String key, long defaultValue) {
        return decodeLong(getInstance().mMMKV, key, defaultValue);
    }

    public static float decodeFloat(String key, float defaultValue) {
        return decodeFloat(getInstance().mMMKV, key, defaultValue);
    }


    public static double decodeDouble(String key, double defaultValue) {
        return decodeDouble(getInstance().mMMKV, key, defaultValue);
    }


    public static String decodeString(String key) {
        // Gives null when the key is absent.
        return decodeString(key, null);
    }

    public static Set<String> decodeStringSet(String key) {
        // A missing key yields a new empty set from the helper rather than null.
        return decodeStringSet(getInstance().mMMKV, key);
    }


    public static String decodeString(String key, String defaultValue) {
        return decodeString(getInstance().mMMKV, key, defaultValue);
    }

    public static String[] allKeys() {
        return allKeys(getInstance().mMMKV);
    }

    public static void remove(String key) {
        // The helper commits the removal on the store.
        remove(getInstance().mMMKV, key);
    }

    public static void sync() {
        sync(getInstance().mMMKV);
    }

    public static void clearAll() {
        clearAll(getInstance().mMMKV);
    }

    public static boolean contains(String key) {
        // Goes straight to the store without any helper.
        return getInstance().mMMKV.contains(key);
    }

    public static String getDeviceKey(String mail) {
        // Uses the value stored under the mail address when that key exists, otherwise the one
        // under "SECRET_KEY", which is null when that is absent too.
        if (contains(mail)) {
            return decodeString(mail);
        } else {
            return decodeString("SECRET_KEY");
        }
    }

}
