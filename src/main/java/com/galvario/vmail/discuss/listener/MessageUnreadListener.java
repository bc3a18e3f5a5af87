/*
 * Callback that receives a count of unread messages as a plain int.
 */
package com.galvario.vmail.discuss.listener;

public interface MessageUnreadListener {

    void unreadMessages(int count);

}
