package net.cynefen.olym;

import net.cynefen.ares.app.BuildConfig;
import net.cynefen.ares.framework.mmkv.GMMKV;

/**
 * The SM9 identity keys of the CNOOC build: each account's private key is kept in the global store
 * under its e-mail.
 */
public class Sm9Login {
    private static final String CNOOC_FLAVOR = "cnooc";
    private static final String PRIVATE_KEY_PREFIX = "sm9_private_key_";

    private static Sm9Login sInstance;

    public static synchronized Sm9Login getInstance() {
        if (sInstance == null) {
            sInstance = new Sm9Login();
        }
        return sInstance;
    }

    /**
     * Whether this is the CNOOC build, the one that signs in with SM9 keys.
     */
    public static boolean isCnooc() {
        return CNOOC_FLAVOR.equals(BuildConfig.FLAVOR);
    }

    /**
     * Deletes the account's private key; noAction when it holds none.
     */
    public void deletePrivate(String email, SecurityCallBack callBack) {
        String key = PRIVATE_KEY_PREFIX + email;
        if (!GMMKV.contains(key)) {
            callBack.noAction();
            return;
        }
        GMMKV.remove(key);
        callBack.success();
    }
}
