package com.pelvora.push.modle;

import java.io.Serializable;

/**
 * A message the push channel delivered; its content is the pushed mail's JSON.
 */
public class PushMsg implements Serializable {

    private final String content;

    public PushMsg(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
