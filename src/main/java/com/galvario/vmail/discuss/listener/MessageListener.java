/*
 * Callbacks that deliver sync, pull, send and service results as JSON objects, and history or
 * recent messages as Messages records.
 */
package com.galvario.vmail.discuss.listener;

import com.galvario.vmail.discuss.model.Messages;
import com.alibaba.fastjson2.JSONObject;

public interface MessageListener {
    void sync(JSONObject data);
    void pull(JSONObject data);
    void send(JSONObject data);
    void historyMessage(Messages data);
    void recentlyMessage(Messages data);
    void serviceCallback(JSONObject data);
}
