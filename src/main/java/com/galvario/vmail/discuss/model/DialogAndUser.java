/*
 * Holds a dialog together with the list of all its member users.
 */
package com.galvario.vmail.discuss.model;

import java.util.List;

public class DialogAndUser {

    private Dialog dialog;
    private List<User> allMembers;

}
