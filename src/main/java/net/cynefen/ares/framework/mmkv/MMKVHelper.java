/*
 * Wraps MMKV put, get, remove, sync and clear calls as static methods that take the store as an
 * argument. Subclasses keep their own store and key in the protected fields and pass the store in.
 * Each encode returns the boolean from MMKV's encode, and each decode returns the stored value or
 * the given default.
 */
package net.cynefen.ares.framework.mmkv;

import com.tencent.mmkv.MMKV;

import java.util.HashSet;
import java.util.Set;

public abstract class MMKVHelper {

    protected String mSecretKey;

    /**
     * The store opened by a subclass; the static wrappers call it directly, so the store passed in
     * must not be null.
     */
    protected MMKV mMMKV;

    /**
     * 布尔型
     *
     * @param mmkv
     * @param key
     * @param value
     */
    protected static boolean encode(MMKV mmkv, String key, boolean value) {
        return mmkv.encode(key,value);
    }

    protected static boolean decodeBool(MMKV mmkv,String key, boolean defaultValue) {
        return mmkv.decodeBool(key, defaultValue);
    }

    /**
     * 整型
     *
     * @param mmkv
     * @param key
     * @param value
     */
    protected static boolean encode(MMKV mmkv, String key, int value) {
        return mmkv.encode(key,value);
    }

    protected static int decodeInt(MMKV mmkv, String key, int defaultValue) {
        return mmkv.decodeInt(key, defaultValue);
    }

    /**
     * Long型
     *
     * @param mmkv
     * @param key
     * @param value
     */
    protected static boolean encode(MMKV mmkv, String key, long value) {
        return mmkv.encode(key,value);
    }

    protected static long decodeLong(MMKV mmkv, String key, long defaultValue) {
        return mmkv.decodeLong(key, defaultValue);
    }

    /**
     * Floatd类型
     *
     * @param mmkv
     * @param key
     * @param value
     */
    protected static boolean encode(MMKV mmkv, String key, float value) {
        return mmkv.encode(key,value);
    }

    protected static float decodeFloat(MMKV mmkv, String key, float defaultValue) {
        return mmkv.decodeFloat(key, defaultValue);
    }

    /**
     * Double
     *
     * @param mmkv
     * @param key
     * @param value
     */
    protected static boolean encode(MMKV mmkv, String key, double value) {
        return mmkv.encode(key,value);
    }

    protected static double decodeDouble(MMKV mmkv, String key, double defaultValue) {
        return mmkv.decodeDouble(key, defaultValue);
    }


    protected static Set<String> decodeStringSet(MMKV mmkv, String key) {
        // A new empty HashSet is the default on each call, so a miss never hands out a set shared
        // with another caller.
        return mmkv.decodeStringSet(key, new HashSet<>());
    }

    /**
     * String类型
     *
     * @param mmkv
     * @param key
     * @param value
     */
    protected static boolean encode(MMKV mmkv, String key, String value) {
        return mmkv.encode(key,value);
    }

    protected static String decodeString(MMKV mmkv, String key, String defaultValue) {
        return mmkv.decodeString(key, defaultValue);
    }

    protected static void remove(MMKV mmkv, String key) {
        mmkv.remove(key).commit();
    }

    protected static void sync(MMKV mmkv) {
        mmkv.sync();
    }

    protected static void clearAll(MMKV mmkv) {
        // Removes every key in the given store, not only the keys written through this class.
        mmkv.clearAll();
    }

    protected static void clearMemoryCache(MMKV mmkv) {
        mmkv.clearMemoryCache();
    }

    public static String[] allKeys(MMKV mmkv) {
        // Public, unlike the other wrappers, so it can be called from outside the package with any
        // MMKV instance.
        return mmkv.allKeys();
    }

    /**
     * Only replaces the field; GMMKV reads the key in its constructor alone, so a later call
     * neither reopens nor re-encrypts mMMKV.
     */
    public void setSecretKey(String secretKey) {
        this.mSecretKey = secretKey;
    }
}
