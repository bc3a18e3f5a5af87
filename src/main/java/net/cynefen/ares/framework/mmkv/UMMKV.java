package net.cynefen.ares.framework.mmkv;

import com.tencent.mmkv.MMKV;

import net.cynefen.ares.framework.util.Md5Utils;

/**
 * The current user's own encrypted store, opened by setEmail: one store per email (its id is the
 * MD5 of the email), opened with that user's key.
 */
public class UMMKV extends MMKVHelper {

    private static UMMKV instance;

    public static synchronized UMMKV getInstance() {
        if (instance == null) {
            instance = new UMMKV();
        }
        return instance;
    }

    public void setEmail(String email, String cryptKey) {
        this.mSecretKey = cryptKey;
        mMMKV = MMKV.mmkvWithID(Md5Utils.getMd5(email), MMKV.MULTI_PROCESS_MODE, mSecretKey);
    }

    public static String decodeString(String key, String defaultValue) {
        return decodeString(getInstance().mMMKV, key, defaultValue);
    }

    public static int decodeInt(String key, int defaultValue) {
        return decodeInt(getInstance().mMMKV, key, defaultValue);
    }

    public static boolean decodeBool(String key, boolean defaultValue) {
        return decodeBool(getInstance().mMMKV, key, defaultValue);
    }
}
