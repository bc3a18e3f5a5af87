/*
 * Chooses and starts the app's push client, and can switch it later on request. initPushClient
 * reads a server host from the manifest meta-data. Without a host it starts the MQTT client; with
 * one it checks the platform code saved in SettingSPUtils. A saved code of 0 lets Push pick a
 * platform through a callback that returns true only for the code and name pair tied to the
 * detected ROM, and the resulting code is then saved. switchPushClient unregisters the current
 * client, swaps in the new one, registers it and stores the new code.
 */
package com.pelvora.push.sdk;

import android.app.Application;

import com.pelvora.push.Push;
import com.pelvora.push.core.IPushClient;
import com.pelvora.push.core.IPushInitCallback;
import com.pelvora.push.emui.EmuiPushClient;
import com.pelvora.push.flyme.FlymePushClient;
import com.pelvora.push.miui.MiuiPushClient;
import com.pelvora.push.mqtt.MqttPushClient;
import com.pelvora.push.oppo.OppoPushClient;
import com.pelvora.push.util.PushUtils;
import com.pelvora.push.vivo.VivoPushClient;
import com.tencent.mars.xlog.Log;

import net.cynefen.ares.framework.util.Rom;

import org.apache.commons.lang3.StringUtils;

/**
 * 描述: 推送SDK 外观类
 */
public class VPush {

    private static final String TAG = VPush.class.getSimpleName();

    /**
     * The constructor throws, so the class only holds static methods, even if it is reached
     * through reflection.
     */
    private VPush() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }


    public static void initPushClient(Application application) {
        // 读取 VPush初始化服务器地址
        String vPushServerUrl = PushUtils.getStringValueInMetaData(application, "VPUSH_SERVER_HOST");

        // A blank or absent host skips the saved choice entirely and falls back to MQTT;
        // getStringValueInMetaData returns null when the meta-data can't be read.
        if (StringUtils.isBlank(vPushServerUrl)) {
            Log.w(TAG, ">>>> vpush initialize with null server url");
            Push.init(application, new MqttPushClient());
        } else {
            Log.i(TAG, ">>>> vpush initialize with server url [%s]", vPushServerUrl);
            int pushPlatformCode = SettingSPUtils.getInstance().getPushPlatformCode();

            if (pushPlatformCode == 0) {
                Log.i(TAG, ">>>> vpush initialize client------ 自动注册");
                Push.init(application, new IPushInitCallback() {

                    @Override
                    public boolean onInitPush(int platformCode, String platformName) {
                        // The ROM checks run in a fixed order and the first match decides. A
                        // device that matches none of them accepts only the MQTT platform.
                        boolean result = true;
                        if (Rom.isEmui()) {
                            result = (platformCode == 1001) && (platformName.equals("HMSPush"));
                        } else if (Rom.isMiui()) {
                            result = (platformCode == MiuiPushClient.MIUI_PUSH_PLATFORM_CODE) && (platformName.equals(MiuiPushClient.MIUI_PUSH_PLATFORM_NAME));
                        } else if (Rom.isVivo()) {
                            result = (platformCode == 1003) && (platformName.equals("VIVOPush"));
                        } else if (Rom.isOppo()) {
                            result = (platformCode == OppoPushClient.OPPO_PUSH_PLATFORM_CODE) && (platformName.equals(OppoPushClient.OPPO_PUSH_PLATFORM_NAME));
                        } else if (Rom.isFlyme()) {
                            result = (platformCode == 1005) && (platformName.equals("FLYMEPush"));
                        } else {
                            result = (platformCode == MqttPushClient.MQTT_PUSH_PLATFORM_CODE) && (platformName.equals(MqttPushClient.MQTT_PUSH_PLATFORM_NAME));
                        }
                        return result;
                    }
                });
                // Saving the code Push ended up with makes the next start take the manual branch
                // with that code instead of detecting again.
                SettingSPUtils.getInstance().setPushPlatformCode(Push.getPlatformCode());
            } else {
                Log.i(TAG, ">>>> vpush initialize client------ 手动注册");
                switch (pushPlatformCode) {
                    case 1001:
                        Push.init(application, new EmuiPushClient());
                        break;
                    case MiuiPushClient.MIUI_PUSH_PLATFORM_CODE:
                        Push.init(application, new MiuiPushClient());
                        break;
                    case 1003:
                        Push.init(application, new VivoPushClient());
                        break;
                    case OppoPushClient.OPPO_PUSH_PLATFORM_CODE:
                        Push.init(application, new OppoPushClient());
                        break;
                    case 1005:
                        Push.init(application, new FlymePushClient());
                        break;
                    case MqttPushClient.MQTT_PUSH_PLATFORM_CODE:
                        Push.init(application, new MqttPushClient());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The old client is unregistered before the new one is installed and registered. The code is
     * saved only after register returns, so an exception along the way leaves the previous choice
     * stored.
     */
    public static void switchPushClient(int platformCode) {
        Push.unRegister();
        IPushClient pushClient = getPushClientByPlatformCode(platformCode);
        Push.setIPushClient(pushClient);
        Push.register();
        SettingSPUtils.getInstance().setPushPlatformCode(platformCode);
    }

    /**
     * Unlike the manual branch of initPushClient, any code not listed here, including 0, yields
     * the MQTT client, so every call returns a client.
     */
    private static IPushClient getPushClientByPlatformCode(int platformCode) {
        IPushClient pushClient;
        switch (platformCode) {
            case 1001:
                pushClient = new EmuiPushClient();
                break;
            case MiuiPushClient.MIUI_PUSH_PLATFORM_CODE:
                pushClient = new MiuiPushClient();
                break;
            case 1003:
                pushClient = new VivoPushClient();
                break;
            case OppoPushClient.OPPO_PUSH_PLATFORM_CODE:
                pushClient = new OppoPushClient();
                break;
            case 1005:
                pushClient = new FlymePushClient();
                break;
            default:
                pushClient = new MqttPushClient();
                break;
        }
        return pushClient;
    }


}
