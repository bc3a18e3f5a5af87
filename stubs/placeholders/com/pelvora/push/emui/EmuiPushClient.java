/*
 * Placeholder for the HMSPush push client (code 1001), whose class is not in this tree.
 */
package com.pelvora.push.emui;

import com.pelvora.push.core.PlaceholderPushClient;

public class EmuiPushClient extends PlaceholderPushClient {

    @Override
    public int getPlatformCode() {
        return 1001;
    }

    @Override
    public String getPlatformName() {
        return "HMSPush";
    }
}
