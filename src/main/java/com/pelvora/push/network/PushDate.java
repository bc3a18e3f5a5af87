package com.pelvora.push.network;

/**
 * The push server's answer: code 0 when done, data the JSON of what it made (e.g. {"id":3}).
 */
public class PushDate {

    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
