package com.pelvora.push.modle;

import java.util.Objects;

/**
 * A tag bound to this device on the push server: the account e-mail whose pushes the device gets,
 * with its badge count, state and push switch. Two tags are the same when they name the same
 * account on the same device.
 */
public class TagInfo {

    private int id;
    private String tagName;
    private int tagBadges;
    private int tagState;
    private int tagPushSwitch;
    private int deviceId;
    private int tagPusyType;
    private String tagDeviceToken;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getTagBadges() {
        return tagBadges;
    }

    public void setTagBadges(int tagBadges) {
        this.tagBadges = tagBadges;
    }

    public int getTagState() {
        return tagState;
    }

    public void setTagState(int tagState) {
        this.tagState = tagState;
    }

    public int getTagPushSwitch() {
        return tagPushSwitch;
    }

    public void setTagPushSwitch(int tagPushSwitch) {
        this.tagPushSwitch = tagPushSwitch;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getTagPusyType() {
        return tagPusyType;
    }

    public void setTagPusyType(int tagPusyType) {
        this.tagPusyType = tagPusyType;
    }

    public String getTagDeviceToken() {
        return tagDeviceToken;
    }

    public void setTagDeviceToken(String tagDeviceToken) {
        this.tagDeviceToken = tagDeviceToken;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TagInfo)) {
            return false;
        }
        TagInfo other = (TagInfo) o;
        return deviceId == other.deviceId && Objects.equals(tagName, other.tagName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tagName, deviceId);
    }
}
