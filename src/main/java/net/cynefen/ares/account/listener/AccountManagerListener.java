package net.cynefen.ares.account.listener;

import net.cynefen.ares.account.Account;

/**
 * Told of account changes by AccountManager; each method does nothing unless overridden.
 */
public abstract class AccountManagerListener {

    public void deleteAccount(Account account) {
    }

    public void changeAccount(Account account) {
    }

    public void syncUserInfoSuccess(Account account) {
    }

    public void updateUserInfoSuccess(Account account) {
    }

    public void updateUserAvatarSuccess(Account account) {
    }

    public void updateUserAvatarFail(Account account) {
    }
}
