/*
 * A result callback with two outcomes: success with the data, or failed with the exception.
 */
package com.galvario.vmail.discuss.viewmodel;

public interface RoomCallback<T> {
    void success(T data);

    void failed(Exception e);
}
