/*
 * A singleton that removes one account through AccountManager when the user cache is cleaned for
 * that account. init must supply a Context first, so that AccountManager can be built if it does
 * not exist yet.
 */
package net.cynefen.ares.account;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.framework.account.CleanUserCache;

public class CleanAccountData implements CleanUserCache<Account>{
    private static CleanAccountData instance;
    private Context mContext;

    public static synchronized CleanAccountData getInstance() {
        if (null == instance) {
            instance = new CleanAccountData();
        }
        return instance;
    }

    public void init(Context context) {
        this.mContext = context;
    }

    @Override
    public void cleanCacheWithEmail(Account account) {
        List<Account> accounts = new ArrayList<>();
        accounts.addAll(AccountManager.getInstance(mContext).getAllAccounts());
        // Goes through deleteAccount, so AccountManager listeners are notified.
        AccountManager.getInstance(mContext).deleteAccount(account);
        accounts.remove(account);
        accounts.size();
    }

    @Override
    public void cleanCacheForAll() {

    }
}
