package com.pelvora.push;

import com.pelvora.push.core.IPushClient;
import com.pelvora.push.modle.TagInfo;

/**
 * Static facade over the push client in use. The client is set by the push set-up; until one is
 * set there is nothing registered, so unRegister has nothing to undo.
 */
public class Push {

    private static IPushClient sPushClient;

    public static void setIPushClient(IPushClient pushClient) {
        sPushClient = pushClient;
    }

    /**
     * Stops push for this device, e.g. before every account is signed out.
     */
    public static void unRegister() {
        if (sPushClient != null) {
            sPushClient.unRegister();
        }
    }

    /**
     * Stops pushes of the tag's account to this device, e.g. when the account is signed out.
     */
    public static void deleteTags(TagInfo tagInfo) {
        if (sPushClient != null) {
            sPushClient.deleteTag(tagInfo);
        }
    }
}
