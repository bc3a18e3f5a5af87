package com.galvario.chat.core.model;

/**
 * Base of a chat message: the room (conversation) it belongs to, its sender, its time and the url
 * of its file. Subclasses map their own fields onto these getters. The fields are transient: a
 * stored subclass keeps its own columns.
 */
public class Message {

    private transient String roomId;
    private transient String sender;
    private transient long timestamp;
    private transient String url;

    public Message(String roomId, String sender) {
        this.roomId = roomId;
        this.sender = sender;
        this.timestamp = System.currentTimeMillis();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMsgType() {
        return "TEXT";
    }

    public String getId() {
        return roomId + sender + timestamp;
    }

    public String getBody() {
        return null;
    }

    public String getSender() {
        return sender;
    }

    public String getNickName() {
        return sender;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getFileUrl() {
        return url;
    }

    public int getStates() {
        return 0;
    }
}
