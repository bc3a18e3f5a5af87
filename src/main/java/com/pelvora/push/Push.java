package com.pelvora.push;

import com.pelvora.push.core.IPushClient;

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
}
