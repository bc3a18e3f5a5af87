package net.cynefen.ares.framework.mmkv;

import com.tencent.mmkv.MMKV;

import java.util.HashSet;
import java.util.Set;

/**
 * Static wrappers over an MMKV instance. Subclasses own mMMKV and pass it in, so the same helpers
 * serve any store.
 */
public abstract class MMKVHelper {

    /**
     * Read only when a subclass opens its store; changing it afterwards does not reopen mMMKV.
     */
    protected String SecretKey;

    protected MMKV mMMKV;

    /**
     * 布尔型
     *
     * @param mContext
     * @param key
     * @param value
     */
    protected static boolean encode(MMKV mContext, String key, boolean value) {
        return mContext.encode(key,value);
    }

    protected static boolean decodeBool(MMKV mContext,String key, boolean defaultValue) {
        return mContext.decodeBool(key, defaultValue);
    }

    /**
     * 整型
     *
     * @param mContext
     * @param key
     * @param value
     */
    protected static boolean encode(MMKV mContext, String key, int value) {
        return mContext.encode(key,value);
    }

    protected static int decodeInt(MMKV mContext, String key, int defaultValue) {
        return mContext.decodeInt(key, defaultValue);
    }

    /**
     * Long型
     *
     * @param mContext
     * @param key
     * @param value
     */
    protected static boolean encode(MMKV mContext, String key, long value) {
        return mContext.encode(key,value);
    }

    protected static long decodeLong(MMKV mContext, String key, long defaultValue) {
        return mContext.decodeLong(key, defaultValue);
    }

    /**
     * Floatd类型
     *
     * @param mContext
     * @param key
     * @param value
     */
    protected static boolean encode(MMKV mContext, String key, float value) {
        return mContext.encode(key,value);
    }

    protected static float decodeFloat(MMKV mContext, String key, float defaultValue) {
        return mContext.decodeFloat(key, defaultValue);
    }

    /**
     * Double
     *
     * @param mContext
     * @param key
     * @param value
     */
    protected static boolean encode(MMKV mContext, String key, double value) {
        return mContext.encode(key,value);
    }

    protected static double decodeDouble(MMKV mContext, String key, double defaultValue) {
        return mContext.decodeDouble(key, defaultValue);
    }


    protected static Set<String> decodeStringSet(MMKV mContext, String key) {
        // Missing keys yield a new empty HashSet rather than null.
        return mContext.decodeStringSet(key, new HashSet<>());
    }

    /**
     * String类型
     *
     * @param mContext
     * @param key
     * @param value
     */
    protected static boolean encode(MMKV mContext, String key, String value) {
        return mContext.encode(key,value);
    }

    protected static String decodeString(MMKV mContext, String key, String defaultValue) {
        return mContext.decodeString(key, defaultValue);
    }

    protected static void remove(MMKV mContext, String key) {
        // commit() follows the SharedPreferences editor contract that MMKV implements.
        mContext.remove(key).commit();
    }

    protected static void sync(MMKV mContext) {
        mContext.sync();
    }

    protected static void clearAll(MMKV mContext) {
        // Erases every key in the given store, not only those written through this class.
        mContext.clearAll();
    }

    protected static void clearMemoryCache(MMKV mContext) {
        mContext.clearMemoryCache();
    }

    /**
     * Public, unlike the other wrappers, so callers can list keys of any store.
     */
    public static String[] allKeys(MMKV mContext) {
        return mContext.allKeys();
    }

    public void setSecretKey(String secretKey) {
        this.SecretKey = secretKey;
    }
}
