package net.cynefen.ares.framework.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Utils {

    /**
     * Standard Base64 with Android's DEFAULT flags, which break lines every 76 characters; callers
     * strip the line breaks themselves.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * Base64 of the UTF-8 bytes of text on one line, or null for a null text.
     */
    public static String getBASE64(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
