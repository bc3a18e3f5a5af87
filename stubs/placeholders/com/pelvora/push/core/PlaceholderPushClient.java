/*
 * Placeholder for the push clients whose classes are not in this tree (Huawei HMS, vivo, Flyme):
 * starting or registering one reports command 1000 failed, so the app's receivers learn that this
 * channel is not there.
 */
package com.pelvora.push.core;

import android.content.Context;

import com.pelvora.push.Push;

public abstract class PlaceholderPushClient extends AbsPushClient {

    private Context mContext;

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void register() {
        Push.transmitCommandResult(mContext, 1000, 1, null, null, getPlatformName() + " is not in this build");
    }

    @Override
    public void unRegister() {
    }

    @Override
    public String getPushToken() {
        return "";
    }

    @Override
    public void setReceiveNotifyMsg(boolean receiveNotifyMsg) {
    }
}
