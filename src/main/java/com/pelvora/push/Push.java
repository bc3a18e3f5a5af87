package com.pelvora.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvora.push.core.IPushClient;
import com.pelvora.push.core.IPushInitCallback;
import com.pelvora.push.core.receiver.impl.PushReceiver;
import com.pelvora.push.modle.PushCommand;
import com.pelvora.push.modle.PushMsg;
import com.pelvora.push.modle.TagInfo;
import com.pelvora.push.util.PushUtils;
import com.tencent.mars.xlog.Log;

/**
 * Static facade over the push client in use. The client is set by the push set-up; until one is
 * set there is nothing registered, so unRegister has nothing to undo.
 */
public class Push {

    private static final String TAG = Push.class.getSimpleName();

    /**
     * Manifest meta-data naming a client that init(Application, IPushInitCallback) may choose:
     * "VPush_&lt;platform name&gt;_&lt;platform code&gt;" with the client's class name as value.
     */
    private static final String CLIENT_META_DATA_PREFIX = "VPush_";

    private static Context sContext;

    private static IPushClient sPushClient;

    /**
     * Starts the given client and registers it.
     */
    public static void init(Application application, IPushClient pushClient) {
        sContext = application.getApplicationContext();
        setIPushClient(pushClient);
        register();
    }

    /**
     * Starts the first client named in the manifest's meta-data that the callback accepts; none
     * is started when it accepts none.
     */
    public static void init(Application application, IPushInitCallback callback) {
        sContext = application.getApplicationContext();
        Bundle metaData = PushUtils.getMetaDatas(sContext);
        if (metaData == null) {
            return;
        }
        for (String key : metaData.keySet()) {
            String[] parts = key.split("_");
            if (parts.length != 3 || !key.startsWith(CLIENT_META_DATA_PREFIX)) {
                continue;
            }
            try {
                int platformCode = Integer.parseInt(parts[2]);
                if (callback.onInitPush(platformCode, parts[1])) {
                    init(application, (IPushClient) Class.forName(metaData.getString(key)).newInstance());
                    return;
                }
            } catch (Exception e) {
                Log.e(TAG, ">>>> vpush can't create push client %s [error: %s]", key, e);
            }
        }
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Makes the client the one in use and starts it.
     */
    public static void setIPushClient(IPushClient pushClient) {
        sPushClient = pushClient;
        sPushClient.init(sContext);
    }

    /**
     * The code of the client in use, 0 when none is.
     */
    public static int getPlatformCode() {
        return sPushClient == null ? 0 : sPushClient.getPlatformCode();
    }

    /**
     * The token of the client in use, blank until it has registered.
     */
    public static String getPushToken() {
        return sPushClient == null ? null : sPushClient.getPushToken();
    }

    public static void register() {
        if (sPushClient != null) {
            sPushClient.register();
        }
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
     * Adds the account's tag on the push server, so the device gets the account's pushes.
     */
    public static void addTag(String tagName) {
        if (sPushClient != null) {
            sPushClient.addTag(tagName);
        }
    }

    /**
     * Makes the account's tag the one the client works with.
     */
    public static void defaultTag(String tagName) {
        if (sPushClient != null) {
            sPushClient.defaultTag(tagName);
        }
    }

    /**
     * Removes the account's tag from the push server, so the device gets no more pushes for it.
     */
    public static void deleteTags(TagInfo tagInfo) {
        if (sPushClient != null) {
            sPushClient.deleteTag(tagInfo);
        }
    }

    /**
     * Hands the result of a client's command (1000 register, 1001 unregister; result 0 ok, 1
     * failed) to the app's push receivers.
     */
    public static void transmitCommandResult(Context context, int command, int resultCode, String token,
                                             String extraMsg, String error) {
        PushCommand pushCommand = new PushCommand(command, resultCode, token, extraMsg, error);
        context.sendBroadcast(new Intent(PushReceiver.ACTION_COMMAND_RESULT)
                .setPackage(context.getPackageName())
                .putExtra(PushReceiver.KEY_COMMAND, pushCommand));
    }

    /**
     * Hands a message that a push channel delivered to the app's push receivers.
     */
    public static void transmitMessage(Context context, String content) {
        context.sendBroadcast(new Intent(PushReceiver.ACTION_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(PushReceiver.KEY_MESSAGE, new PushMsg(content)));
    }
}
