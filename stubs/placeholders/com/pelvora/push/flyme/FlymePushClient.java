/*
 * Placeholder for the FLYMEPush push client (code 1005), whose class is not in this tree.
 */
package com.pelvora.push.flyme;

import com.pelvora.push.core.PlaceholderPushClient;

public class FlymePushClient extends PlaceholderPushClient {

    @Override
    public int getPlatformCode() {
        return 1005;
    }

    @Override
    public String getPlatformName() {
        return "FLYMEPush";
    }
}
