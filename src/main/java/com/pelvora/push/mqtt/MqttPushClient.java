package com.pelvora.push.mqtt;

import android.content.Context;

import com.pelvora.push.Push;
import com.pelvora.push.core.AbsPushClient;
import com.pelvora.push.util.PushUtils;
import com.tencent.mars.xlog.Log;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/**
 * Push client for the MQTT channel, the push server's own, through Eclipse Paho. It connects to the
 * broker named by the manifest's VPUSH_MQTT_HOST under its own client id, which is its push token
 * (kept, so a later start is the same client), and takes the messages on the topic of that id.
 * Results go out through Push.transmitCommandResult: command 1000 for register and 1001 for
 * unregister, with status 0 for success and 1 for failure.
 */
public class MqttPushClient extends AbsPushClient {

    public static final String MQTT_PUSH_PLATFORM_NAME = "MQTTPush";
    public static final int MQTT_PUSH_PLATFORM_CODE = 1007;
    private static final String TAG = MqttPushClient.class.getSimpleName();

    // 推送服务器的 MQTT 地址
    private static final String MQTT_PUSH_HOST = "VPUSH_MQTT_HOST";

    private Context mContext;
    private MqttAsyncClient mClient;
    // register() was called; it completes once the connection is there
    private boolean mRegister;

    @Override
    public void init(Context context) {
        Log.i(TAG, ">>>> vpush mqtt pushclient initialize : begin");
        this.mContext = context.getApplicationContext();
        String host = PushUtils.getStringValueInMetaData(mContext, MQTT_PUSH_HOST);
        String clientId = getPushToken();
        if (StringUtils.isBlank(clientId)) {
            clientId = MqttAsyncClient.generateClientId();
        }
        try {
            mClient = new MqttAsyncClient(host, clientId, new MemoryPersistence());
            mClient.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    Log.e(TAG, ">>>> vpush mqtt connection lost [%s]", cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    Push.transmitMessage(mContext, new String(message.getPayload(), StandardCharsets.UTF_8));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            mClient.connect(null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i(TAG, ">>>> vpush mqtt connected to [%s]", host);
                    subscribe(false);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    // Only logged, like the other channels' errors; no command result is sent.
                    Log.e(TAG, ">>>> vpush mqtt connect to [%s] failed [%s]", host, exception);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, ">>>> vpush mqtt can't reach VPUSH_MQTT_HOST [%s] in AndroidManifest.xml [%s]", host, e);
            Push.transmitCommandResult(mContext, 1000, 1, null, null, "mqtt-push has no broker: " + host);
            return;
        }
        super.init(mContext);
    }

    @Override
    public void register() {
        Log.i(TAG, ">>>> mqtt-push register : begin");
        subscribe(true);
    }

    /**
     * Subscribes to the client's topic once register() was called and the connection is there,
     * whichever comes last, and registers the device with the push server.
     */
    private synchronized void subscribe(boolean register) {
        mRegister |= register;
        if (!mRegister || mClient == null || !mClient.isConnected()) {
            return;
        }
        mRegister = false;
        final String token = mClient.getClientId();
        try {
            mClient.subscribe(token, 1, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i(TAG, ">>>> mqtt-push get token:" + token);
                    PushUtils.savePushToken(MQTT_PUSH_PLATFORM_NAME, token);
                    //注册设备到个人服务器
                    deviceRegister();
                    Push.transmitCommandResult(mContext, 1000, 0, token, null,
                            "mqtt-push register susccess token : " + token);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, ">>>> mqtt-push subscribe failed [%s]", exception);
                    Push.transmitCommandResult(mContext, 1000, 1, null, null,
                            "mqtt-push register error : " + exception.getLocalizedMessage());
                }
            });
        } catch (Exception e) {
            Log.e(TAG, ">>>> mqtt-push subscribe failed [%s]", e);
            Push.transmitCommandResult(mContext, 1000, 1, null, null, "mqtt-push register error : " + e.getLocalizedMessage());
        }
    }

    @Override
    public void unRegister() {
        Log.i(TAG, ">>>> mqtt-push PushClient unRegister : begin");
        try {
            mClient.disconnect();
            //注销设备到个人服务器
            deviceUnregister();
            Push.transmitCommandResult(mContext, 1001, 0, null, null, "mqtt-push unregister success");
        } catch (Exception e) {
            Log.e(TAG, ">>>> mqtt-push unregister failed [%s]", e.getLocalizedMessage());
            Push.transmitCommandResult(mContext, 1001, 1, null, null, "mqtt-push unregister failed :" + e.getLocalizedMessage());
        }
    }

    @Override
    public String getPushToken() {
        // The client id kept by a successful register().
        return PushUtils.getPushToken(MQTT_PUSH_PLATFORM_NAME);
    }

    @Override
    public void setReceiveNotifyMsg(boolean receiveNotifyMsg) {
        Log.i(TAG, ">>>> vpush MQTT Push control the display of notification messages:begin");
    }

    @Override
    public int getPlatformCode() {
        return MQTT_PUSH_PLATFORM_CODE;
    }

    @Override
    public String getPlatformName() {
        return MQTT_PUSH_PLATFORM_NAME;
    }
}
