/*
 * Answers which vendor system the phone runs by matching lower-case substrings of the manufacturer
 * name. Flyme is also recognised from the display build string.
 */
package net.cynefen.ares.framework.util;

import android.os.Build;

/**
 * Which vendor system the phone runs, told from the manufacturer and the display build string.
 */
public class Rom {

    private static boolean manufacturerIs(String... names) {
        // A missing manufacturer becomes empty, so every check gives false instead of failing.
        // Matching is by substring, so for instance "HUAWEI" matches "huawei".
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        for (String name : names) {
            if (manufacturer.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmui() {
        return manufacturerIs("huawei", "honor");
    }

    public static boolean isMiui() {
        return manufacturerIs("xiaomi", "redmi");
    }

    public static boolean isVivo() {
        return manufacturerIs("vivo");
    }

    public static boolean isOppo() {
        return manufacturerIs("oppo", "realme", "oneplus");
    }

    public static boolean isFlyme() {
        return manufacturerIs("meizu") || (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme"));
    }
}
