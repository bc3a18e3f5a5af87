/*
 * Holds one command outcome as an immutable Serializable value so it can travel as an Intent
 * extra, and builds the log line the receiver prints.
 */
package com.pelvora.push.modle;

import java.io.Serializable;

/**
 * The result of a push client's command: 1000 register or 1001 unregister, result 0 ok or 1
 * failed, with the token and the client's message.
 */
public class PushCommand implements Serializable {

    private final int type;
    private final int resultCode;
    private final String token;
    private final String extraMsg;
    private final String error;

    public PushCommand(int type, int resultCode, String token, String extraMsg, String error) {
        this.type = type;
        this.resultCode = resultCode;
        this.token = token;
        this.extraMsg = extraMsg;
        this.error = error;
    }

    public int getType() {
        return type;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getToken() {
        return token;
    }

    public String getDescription() {
        // Codes other than 1000 and 1001 print as their number, and any result other than 0 reads
        // as failed.
        String description = (type == 1000 ? "register" : type == 1001 ? "unregister" : String.valueOf(type))
                + (resultCode == 0 ? " success" : " failed");
        // error wins over extraMsg: type 1000, result 1, error "timeout" gives "register failed:
        // timeout"; with both null it is just "register failed".
        return error != null ? description + ": " + error : extraMsg != null ? description + ": " + extraMsg : description;
    }
}
