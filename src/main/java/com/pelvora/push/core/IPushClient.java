/*
 * Declares the calls every push channel answers: init prepares it, register and unRegister start
 * and stop delivery, code and name identify it, and tag methods bind account e-mails, badges and
 * push switch.
 */
package com.pelvora.push.core;

import android.content.Context;

import com.pelvora.push.modle.TagInfo;

import java.util.List;

/**
 * A push vendor's client, as the Push facade drives it.
 */
public interface IPushClient {

    /**
     * Takes a Context; MqttPushClient keeps only its application context.
     */
    void init(Context context);

    void register();

    void unRegister();

    String getPushToken();

    int getPlatformCode();

    String getPlatformName();

    void setReceiveNotifyMsg(boolean receiveNotifyMsg);

    void addTag(String tagName);

    void defaultTag(String tagName);

    List<TagInfo> getTags();

    void deleteTag(TagInfo tagInfo);

    void cleanDeviceBindingTag();

    void setBadges(int count);

    void setPushSwitch(boolean isOpen);
}
