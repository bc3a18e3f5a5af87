/*
 * Routes the two broadcasts by action. A command result is taken from the "command" extra and
 * logged through its description. A message from the "message" extra has its content parsed as a
 * JSON object and handed to MailManager, and any failure there is logged so the broadcast ends
 * quietly.
 */
package com.pelvora.push.core.receiver.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvora.push.modle.PushCommand;
import com.pelvora.push.modle.PushMsg;
import com.tencent.mars.xlog.Log;

import net.cynefen.ares.mail.MailManager;

import org.json.JSONObject;

/**
 * Receives what Push hands on: command results and the messages the push channel delivered. A
 * message is a pushed mail, which is stored in its account's inbox. onNotificationClick is the
 * hook for a tapped push notification.
 */
public class PushReceiver extends BroadcastReceiver {

    /**
     * onReceive drops a broadcast whose action is neither of these two; each key names the extra
     * that action carries.
     */
    public static final String ACTION_COMMAND_RESULT = "com.pelvora.push.ACTION_COMMAND_RESULT";
    public static final String ACTION_MESSAGE = "com.pelvora.push.ACTION_MESSAGE";
    public static final String KEY_COMMAND = "command";
    public static final String KEY_MESSAGE = "message";

    private static final String TAG = PushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_COMMAND_RESULT.equals(action)) {
            // Expects a PushCommand in the extra; onCommandResult calls getDescription on it
            // without a null check.
            onCommandResult(context, (PushCommand) intent.getSerializableExtra(KEY_COMMAND));
        } else if (ACTION_MESSAGE.equals(action)) {
            onMessageReceived(context, (PushMsg) intent.getSerializableExtra(KEY_MESSAGE));
        }
    }

    public void onMessageReceived(Context context, PushMsg message) {
        try {
            // A null message or content, or text that is not a JSON object, throws here and ends
            // in the catch below, as does an error while storing.
            MailManager.getInstance(context).insertPushMail(new JSONObject(message.getContent()));
        } catch (Exception e) {
            Log.e(TAG, ">>>> vpush pushed mail not stored [error: %s]", e);
        }
    }

    public void onNotificationClick(Context context, PushMsg message) {
        Log.i(TAG, ">>>> vpush notification clicked [%s]", message.getContent());
    }

    public void onCommandResult(Context context, PushCommand command) {
        Log.i(TAG, ">>>> vpush command result [%s]", command.getDescription());
    }
}
