/*
 * Logs a formatted message through xlog at error level while logout is true, and at debug level
 * otherwise.
 */
package net.cynefen.ares.framework.log;

import com.tencent.mars.xlog.Log;

public class LogFactory {
	
	private static boolean logout = true;
	
	 public static void E(String tag, String msg, Object... values) {
        if (logout) {
            Log.e(tag, msg, values);
        }else{
            Log.d(tag, msg, values);
        }
    }

}
