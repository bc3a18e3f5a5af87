package com.pelvora.push.core;

/**
 * Decides which push client Push starts when none was chosen.
 */
public interface IPushInitCallback {

    /**
     * True to start the client with this code and name.
     */
    boolean onInitPush(int platformCode, String platformName);
}
