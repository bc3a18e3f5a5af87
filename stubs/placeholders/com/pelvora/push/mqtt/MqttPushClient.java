/*
 * Placeholder for the MQTTPush push client (code 1007), whose class is not in this tree.
 */
package com.pelvora.push.mqtt;

import com.pelvora.push.core.PlaceholderPushClient;

public class MqttPushClient extends PlaceholderPushClient {

    @Override
    public int getPlatformCode() {
        return 1007;
    }

    @Override
    public String getPlatformName() {
        return "MQTTPush";
    }
}
