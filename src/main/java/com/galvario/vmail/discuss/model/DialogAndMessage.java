/*
 * Holds a dialog together with its last message, both in private fields.
 */
package com.galvario.vmail.discuss.model;

public class DialogAndMessage {

    private Dialog dialog;
    private Messages lastMessages;
}
