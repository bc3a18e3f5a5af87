package com.pelvora.push.core;

import com.pelvora.push.modle.TagInfo;

/**
 * A push vendor's client, as the Push facade drives it.
 */
public interface IPushClient {

    void unRegister();

    /**
     * Stops this device getting the pushes of the tag's account.
     */
    void deleteTag(TagInfo tagInfo);
}
