package net.cynefen.ares.framework.constant;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Domains of free personal mailbox providers.
 */
public class FreePersonalMailDomain {

    private static final Set<String> DOMAINS = new HashSet<>(Arrays.asList(
            "qq.com", "foxmail.com", "163.com", "126.com", "yeah.net", "188.com", "sina.com", "sina.cn",
            "sohu.com", "139.com", "189.cn", "21cn.com", "aliyun.com", "tom.com", "gmail.com", "outlook.com",
            "hotmail.com", "live.com", "msn.com", "yahoo.com", "icloud.com", "me.com", "aol.com"));

    /**
     * True when the part after the last '@' is one of the free providers' domains.
     */
    public static boolean in(String email) {
        if (email == null || email.lastIndexOf('@') < 0) {
            return false;
        }
        return DOMAINS.contains(email.substring(email.lastIndexOf('@') + 1).trim().toLowerCase(Locale.US));
    }
}
