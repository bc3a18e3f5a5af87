package net.cynefen.olym;

/**
 * Outcome of an SM9 key operation: done, failed with a message, or nothing to do.
 */
public interface SecurityCallBack {
    void success();

    void fail(String msg);

    void noAction();
}
