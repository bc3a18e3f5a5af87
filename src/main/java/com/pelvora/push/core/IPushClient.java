package com.pelvora.push.core;

/**
 * A push vendor's client, as the Push facade drives it.
 */
public interface IPushClient {

    void unRegister();
}
