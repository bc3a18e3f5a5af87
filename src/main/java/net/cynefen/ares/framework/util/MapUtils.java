/*
 * Null-tolerant emptiness check for maps: null counts as empty.
 */
package net.cynefen.ares.framework.util;

import java.util.Map;

public class MapUtils {

    public static boolean isEmpty(Map map) {
        return map == null || map.isEmpty();
    }
}
