/*
 * Placeholder for the VIVOPush push client (code 1003), whose class is not in this tree.
 */
package com.pelvora.push.vivo;

import com.pelvora.push.core.PlaceholderPushClient;

public class VivoPushClient extends PlaceholderPushClient {

    @Override
    public int getPlatformCode() {
        return 1003;
    }

    @Override
    public String getPlatformName() {
        return "VIVOPush";
    }
}
