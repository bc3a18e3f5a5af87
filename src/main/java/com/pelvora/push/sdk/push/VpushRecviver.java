package com.pelvora.push.sdk.push;

import android.content.Context;

import com.galvario.vmail.discuss.DiscussManager;
import com.pelvora.push.core.receiver.impl.PushReceiver;
import com.pelvora.push.modle.PushCommand;
import com.pelvora.push.modle.PushMsg;
import com.luck.picture.lib.utils.ToastUtils;

/**
 * 描述: 自定义的推送接收器
 */
public class VpushRecviver extends PushReceiver {

    @Override
    public void onNotificationClick(Context context, PushMsg message) {
        super.onNotificationClick(context, message);
    }

    /**
     * After the base receiver handles the result, its description is shown to the user as a toast.
     * A registration that succeeded while a chat session is there tells the chat server the token.
     */
    @Override
    public void onCommandResult(Context context, PushCommand command) {
        super.onCommandResult(context, command);
        ToastUtils.showToast(context, command.getDescription());
        DiscussManager discuss = DiscussManager.getInstance();
        if (command.getType() == 1000 && command.getResultCode() == 0 && discuss.getSID() != null) {
            discuss.setPushParams(discuss.getmAccount(), command.getToken(), discuss.getSID());
        }
    }
}
