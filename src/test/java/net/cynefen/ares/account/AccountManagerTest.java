/*
 * Tests the AccountManager singleton on Robolectric's application. The first test registers a
 * listener only around setDefaultAccount and a second addAccount for the same e-mail. It then
 * expects four things: the default e-mail stored in GMMKV, the later nickname kept, a single
 * account for that e-mail and one changeAccount call. The second test logs out the default account
 * through LoginOut and expects the other account to be offered, the first to be gone and the
 * default-e-mail key removed.
 */
package net.cynefen.ares.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.listener.AccountManagerListener;
import net.cynefen.ares.framework.mmkv.GMMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    @Test
    public void defaultAccountIsStoredThroughTheAccountDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        AccountManager manager = AccountManager.getInstance(context);
        final List<String> changed = new ArrayList<>();
        // The listener records each e-mail it is told about, so the size of the list counts the
        // change callbacks.
        AccountManagerListener listener = new AccountManagerListener() {
            @Override
            public void changeAccount(Account account) {
                changed.add(account.getEmail());
            }
        };
        manager.addCallback(listener);

        Account account = new Account(context, "ada@example.org");
        account.setNickName("Ada");
        manager.setDefaultAccount(account);
        // A new Account with the same e-mail but a different nickname: adding it must replace the
        // stored entry, not add a second one. The count of 1 and the nickname "Ada L." check this.
        Account again = new Account(context, "ada@example.org");
        again.setNickName("Ada L.");
        manager.addAccount(again);
        // The listener is removed before the checks, so "changed" holds only callbacks from the
        // two calls above; exactly one is expected across both of them.
        manager.removeCallback(listener);

        Account stored = manager.getDefaultAccount();
        assertEquals("ada@example.org", GMMKV.decodeString(AccountManager.KEY_DEFAULT_ACCOUNTEMAIL));
        assertEquals("Ada L.", stored.getNickName());
        assertEquals(1, countByEmail(manager.getAllAccounts(), "ada@example.org"));
        assertEquals(1, changed.size());
    }

    @Test
    public void logoutRemovesTheAccountAndOffersTheNextOne() {
        Context context = RuntimeEnvironment.getApplication();
        AccountManager manager = AccountManager.getInstance(context);
        Account first = new Account(context, "bob@example.org");
        Account second = new Account(context, "cy@example.org");
        // Cy is only added, while Bob becomes the default; the accounts list passed to loginOut is
        // read back from the manager in that order.
        manager.addAccount(second);
        manager.setDefaultAccount(first);
        List<Account> accounts = new ArrayList<>();
        accounts.add(manager.getAccountByEmail("bob@example.org"));
        accounts.add(manager.getAccountByEmail("cy@example.org"));
        final List<Account> next = new ArrayList<>();

        // Logging out accounts.get(0), which is Bob, should hand Cy to changeSuc as the next
        // account; changeFail is left empty because the test expects no failure.
        LoginOut.getInstance().loginOut(accounts, manager, accounts.get(0), new LoginOut.LoginoutAction() {
            @Override
            public void changeSuc(Account account) {
                next.add(account);
            }

            @Override
            public void changeFail() {
            }
        });

        assertEquals("cy@example.org", next.get(0).getEmail());
        assertNull(manager.getAccountByEmail("bob@example.org"));
        assertTrue(!GMMKV.contains(AccountManager.KEY_DEFAULT_ACCOUNTEMAIL));
    }

    /**
     * Counts the matching accounts by scanning the whole list. Calling equals on the given e-mail
     * means an account whose e-mail is null counts as no match instead of throwing.
     */
    private static int countByEmail(List<Account> accounts, String email) {
        int count = 0;
        for (Account account : accounts) {
            if (email.equals(account.getEmail())) {
                count++;
            }
        }
        return count;
    }
}
