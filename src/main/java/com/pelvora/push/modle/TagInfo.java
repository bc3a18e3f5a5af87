package com.pelvora.push.modle;

/**
 * A tag bound to this device on the push server: the account e-mail whose pushes the device gets.
 */
public class TagInfo {

    private String tagName;

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
