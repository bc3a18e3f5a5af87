/*
 * Robolectric tests of the account switch fragment, with two accounts on the base GreenMail IMAP
 * port: ME as default and ann. open() adds ChangeAccountFragment with the given current account
 * and keeps its SlideDeleteListView. rowOf() finds a row by email, so no test relies on the
 * adapter's order. switchTo() clicks a row and confirms the dialog that follows.
 */
package net.cynefen.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.app.R;
import net.cynefen.ares.framework.view.SlideDeleteListView;
import net.cynefen.ares.mail.MailTestBase;
import net.cynefen.ui.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ChangeAccountFragmentTest extends MailTestBase {
    private static final String ANN = "ann@localhost";
    private Account ann;
    private FragmentActivity host;
    private SlideDeleteListView list;

    @Before
    public void twoAccounts() {
        // ann uses the same GreenMail IMAP port as the base account.
        ann = newAccount(ANN, greenMail.getImap().getPort());
        AccountManager.getInstance(context).addAccount(ann);
        AccountManager.getInstance(context).setDefaultAccount(account);
    }

    private void open(String current) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChangeAccountFragment fragment = new ChangeAccountFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ChangeAccountFragment.EXTRA_ACCOUNT_UUID, current);
        fragment.setArguments(arguments);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        list = host.findViewById(R.id.liv_userlist);
    }

    /**
     * Linear scan of the adapter; an email with no row throws AssertionError carrying that email,
     * so the test fails with it.
     */
    private int rowOf(String email) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Account) list.getAdapter().getItem(i)).getEmail().equals(email)) {
                return i;
            }
        }
        throw new AssertionError(email);
    }

    private void switchTo(String email) {
        list.performItemClick(null, rowOf(email), 0);
        // The confirm button's id comes from the framework module's R, not the app's.
        ShadowDialog.getLatestDialog().findViewById(net.cynefen.ares.framework.R.id.tv_message_confirm).performClick();
    }

    @Test
    public void switchingAccountMakesItTheDefault() {
        open(ME);
        switchTo(ANN);

        assertEquals(ANN, AccountManager.getInstance(context).getDefaultAccount().getEmail());
    }

    @Test
    public void addingAnAccountOpensSignIn() {
        open(ME);
        host.findViewById(R.id.btn_addaccount).performClick();

        Intent signIn = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
    }

    @Test
    public void deletingAnotherAccountRemovesItAndKeepsTheCurrentOne() throws Exception {
        // Three accounts with ann as default and current; cat is the one deleted.
        AccountManager.getInstance(context).addAccount(newAccount("cat@localhost", greenMail.getImap().getPort()));
        AccountManager.getInstance(context).setDefaultAccount(ann);
        open(ANN);
        // The private mListener field is read by reflection and invoked for cat's row, as the
        // row's slide-out delete button would do, without any swipe.
        Field listener = SlideDeleteListView.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SlideDeleteListView.BtnDeleteListern) listener.get(list)).deleteOnCliclListern(rowOf("cat@localhost"));

        assertNull(AccountManager.getInstance(context).getAccountByEmail("cat@localhost"));
        // 3 accounts minus cat leaves 2 rows, and ann stays the default.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(ANN, AccountManager.getInstance(context).getDefaultAccount().getEmail());
    }
}
