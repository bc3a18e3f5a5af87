/*
 * Logs one account out and hands the next account to show, or null, to a LoginoutAction callback.
 */
package net.cynefen.ares.account;

import java.util.List;

public class LoginOut {
    private static LoginOut instance;
    public static LoginOut getInstance() {
        if (instance == null) {
            instance = new LoginOut();
        }
        return instance;
    }

    /**
     * Deletes the stored account, which notifies AccountManager listeners, then calls logOut. It
     * then removes from the caller's list the first entry with the same email, matching by email
     * rather than by identity. The new first entry, or null if the list is empty, goes to
     * changeSuc: logging out b from [a, b, c] leaves [a, c] and reports a. Any exception in these
     * steps calls changeFail after whatever steps already ran.
     */
    public void loginOut(List<Account> mAccountList, AccountManager mAccountManager, final Account account, LoginoutAction loginoutAction) {
        // Push configuration problems must not stop the logout itself
        try {
            if (account.getConfig().getPushApi() != null) {
                account.getIsReceiveNewNotify();
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        try {
            mAccountManager.deleteAccount(account);
            account.logOut();
            for (int i = 0; i < mAccountList.size(); i++) {
                Account listed = mAccountList.get(i);
                if (listed.getEmail().equals(account.getEmail())) {
                    mAccountList.remove(i);
                    break;
                }
            }
            if (mAccountList.size() > 0) {
                loginoutAction.changeSuc(mAccountList.get(0));
            } else {
                loginoutAction.changeSuc(null);
            }
        } catch (Exception e) {
            loginoutAction.changeFail();
        }
    }

    public interface LoginoutAction{
        void changeSuc(Account account);
        void changeFail();
    }
}
