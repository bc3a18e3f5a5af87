package net.cynefen.ares.framework.util;

import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern EMAIL_ADDRESS = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    /**
     * Full-width to half-width: the ideographic space becomes a plain space and the full-width
     * forms U+FF01..U+FF5E become their ASCII counterparts.
     */
    public static String qj2bj(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }

    public static boolean isValidEmailAddress(String email) {
        return email != null && EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * A 35.cn address under its China Channel domain: "name@35.cn" gives
     * "name@china-channel.com". Other addresses come back unchanged.
     */
    public static String replace35cnToChinaChannel(String email) {
        if (email == null || !email.endsWith("@35.cn")) {
            return email;
        }
        return email.substring(0, email.length() - "35.cn".length()) + "china-channel.com";
    }
}
