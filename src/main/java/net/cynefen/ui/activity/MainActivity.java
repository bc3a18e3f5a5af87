/*
 * Runs the app's main screen once the stored consent flag is set. It loads the default account,
 * builds a tab bar in that account's tab order and keeps one hidden fragment per tab, showing one
 * at a time. Consent is checked in initData and checked again when PrivacyActivity returns; with
 * no default account the sign-in opens and this screen closes. A loaded account registers the
 * screen with MailManager, for send progress, and with AccountManager, for account changes;
 * onDestroy removes both. The screen also requests the mail user list and the domain list, and
 * stores the domain list in GMMKV as one '|'-joined string.
 */
package net.cynefen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONReader;
import com.galvario.vmail.discuss.DiscussManager;
import com.galvario.vmail.discuss.listener.MessageUnreadListener;
import com.net.eyou.contactdata.util.network.ContactCallBack;
import com.net.eyou.contactdata.util.network.Protocol;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.listener.AccountManagerListener;
import net.cynefen.ares.app.R;
import net.cynefen.ares.framework.base.BaseActivity;
import net.cynefen.ares.framework.mail.MainActivityAbilityForMail;
import net.cynefen.ares.framework.mmkv.GMMKV;
import net.cynefen.ares.mail.MailManager;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * The launcher and main screen. Without the user's agreement it shows PrivacyActivity first;
 * without a default account it opens the sign-in; otherwise one tab per MainTab, in the order the
 * default account gives.
 */
public class MainActivity extends BaseActivity implements MessageUnreadListener, MainActivityAbilityForMail {

    static String TAG = "MainActivity";

    private static final String EXTRA_FROM_LOGIN = "FROM_LOGIN";
    /**
     * GMMKV key of the consent flag, always read with false as default, so a flag that was never
     * stored counts as no consent.
     */
    private static final String KEY_AGREE = "isagree";
    private static final int REQUEST_PRIVACY = 1;

    private LinearLayout mTabBar;
    private final List<MainTab> mTabs = new ArrayList<>();
    private ProgressBar mSendMailProgress;
    private TextView mTextUnread;
    private Account mAccount;
    private final AccountChange mAccountChange = new AccountChange();
    /**
     * Set only by AccountChange and read in onRestart; it is never reset, because the restart it
     * triggers clears the whole task.
     */
    private boolean mAccountChanged;

    /**
     * Opens the main screen, e.g. right after a sign-in.
     */
    public static void actionMain(Context context, boolean fromLogin) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_FROM_LOGIN, fromLogin);
        // NEW_TASK lets a non-activity context start this screen; CLEAR_TOP closes whatever sits
        // above an existing MainActivity in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Opens the main screen afresh for a newly added or re-signed account: any main screen of the
     * previous default account goes with the old task.
     */
    public static void actionMainforadd(Context context, boolean fromLogin) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_FROM_LOGIN, fromLogin);
        // CLEAR_TASK with NEW_TASK ends every activity of the task before this one starts, so a
        // new instance loads the new default account from scratch.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        mTabBar = findViewById(R.id.main_tab_bar);
        mSendMailProgress = findViewById(R.id.pb_send_mail);
    }

    @Override
    public void initData() {
        // Nothing about the account is touched before consent; openDefaultAccount runs only once
        // the flag reads true.
        if (GMMKV.decodeBool(KEY_AGREE, false)) {
            openDefaultAccount();
        } else {
            startActivityForResult(new Intent(this, PrivacyActivity.class), REQUEST_PRIVACY);
        }
    }

    @Override
    public void setListener() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PrivacyActivity finishes after the user agrees (and closes the app when declined); left
        // without consent (back), the app ends as well
        if (requestCode == REQUEST_PRIVACY) {
            if (GMMKV.decodeBool(KEY_AGREE, false)) {
                openDefaultAccount();
            } else {
                finish();
            }
        }
    }

    private void openDefaultAccount() {
        mAccount = AccountManager.getInstance(this).getDefaultAccount();
        if (mAccount == null) {
            // The early return skips every registration below, which is why onDestroy checks
            // mAccount before removing them.
            LoginActivity.actionLogin(this, false, false, "");
            finish();
            return;
        }
        DiscussManager.getInstance().setDiscussParams(mAccount, getApplicationContext());
        // The listener only raises mAccountChanged; the reload waits for onRestart, and onDestroy
        // removes the callback again.
        AccountManager.getInstance(this).addCallback(mAccountChange);
        initTabs();
        MailManager.getInstance(this).setMainActivity(this);
        Protocol.getInstance(this).getMailUserList(mAccount, new MailUserListCallback(this));
        Protocol.getInstance(this).getAllDomainLIst(mAccount, new DomainListCallback(this));
    }

    private void initTabs() {
        // Each char of the order string names one tab, and chars charTagToTab does not know give
        // null and are skipped, so an order of three chars with one unknown yields two tabs.
        for (char tag : mAccount.getMainTabMenuShowOrder().toCharArray()) {
            MainTab mainTab = MainTab.charTagToTab(tag);
            if (mainTab == null) {
                continue;
            }
            View indicator = getLayoutInflater().inflate(mainTab.getResLayout(), mTabBar, false);
            // Width 0 with weight 1 splits the bar evenly: with four tabs, each indicator takes a
            // quarter of the width.
            indicator.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            ((TextView) indicator.findViewById(R.id.tab_title)).setText(mainTab.getTitle());
            indicator.setOnClickListener(v -> showTab(mainTab));
            mTabBar.addView(indicator);
            mTabs.add(mainTab);
        }
        // findViewById returns the first match in the bar, so only one indicator's tab_unread view
        // ever shows the count, and this field stays null if no tab layout has that id.
        mTextUnread = mTabBar.findViewById(R.id.tab_unread);
        // every tab's fragment is there from the start, hidden: a fragment such as ConversionFragment loads
        // its content when it is shown (onHiddenChanged)
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (MainTab tab : mTabs) {
            String fragmentTag = String.valueOf(tab.getTag());
            // Fragments the manager already holds under this tag, such as ones restored after
            // recreation, are not added a second time.
            if (fragmentManager.findFragmentByTag(fragmentTag) == null) {
                Fragment fragment = fragmentManager.getFragmentFactory().instantiate(getClassLoader(), tab.getClz().getName());
                transaction.add(R.id.main_tab_content, fragment, fragmentTag).hide(fragment);
            }
        }
        // commitNow applies the adds at once, so showTab below can find every fragment by its tag
        // straight away.
        transaction.commitNow();
        // An order string with no known chars leaves the bar empty, and then no fragment is shown.
        if (!mTabs.isEmpty()) {
            showTab(mTabs.get(0));
        }
    }

    /**
     * Shows the tab's fragment and hides the others'.
     */
    private void showTab(MainTab mainTab) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < mTabs.size(); i++) {
            MainTab tab = mTabs.get(i);
            // This is the same tag initTabs added the fragment under. Index i also matches the
            // indicator's position, because mTabs and the bar's children were filled in the same
            // loop.
            Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(tab.getTag()));
            if (tab == mainTab) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
            mTabBar.getChildAt(i).setSelected(tab == mainTab);
        }
        transaction.commitNow();
    }

    /**
     * The IM tab's unread count, shown on its tab while above zero.
     */
    @Override
    public void unreadMessages(int count) {
        // Delivered through MessageUnreadListener and possibly off the main thread, so the views
        // are only touched on the UI thread.
        runOnUiThread(() -> {
            if (mTextUnread != null) {
                mTextUnread.setText(String.valueOf(count));
                // Zero or a negative count hides the badge, so, for example, 3 shows "3" while 0
                // hides it.
                mTextUnread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void showSendMailProgress() {
        runOnUiThread(() -> {
            // The bar restarts at 0 so a new send does not show the previous send's progress.
            mSendMailProgress.setProgress(0);
            mSendMailProgress.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void hideSendMailProgress() {
        runOnUiThread(() -> mSendMailProgress.setVisibility(View.GONE));
    }

    @Override
    public void setSendMailProgress(int progress) {
        runOnUiThread(() -> mSendMailProgress.setProgress(progress));
    }

    /**
     * Another account became the default while this screen was behind another one (the settings'
     * account switch or logout): it opens afresh for that account, as after adding one.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mAccountChanged) {
            actionMainforadd(this, false);
        }
    }

    private class AccountChange extends AccountManagerListener {
        @Override
        public void changeAccount(Account account) {
            mAccountChanged = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Registration happened only when an account loaded, so this check mirrors
        // openDefaultAccount's early return.
        if (mAccount != null) {
            MailManager.getInstance(this).setMainActivity(null);
            AccountManager.getInstance(this).removeCallback(mAccountChange);
        }
        super.onDestroy();
    }

    private class MailUserListCallback extends ContactCallBack {

        MailUserListCallback(Context context) {
            super(context);
        }

        @Override
        public Object parseNetworkResponse(Response response, int i) throws Exception {
            // The response body is consumed here, decoded as UTF-8.
            String body = new String(response.body().bytes(), "utf-8");
            ShowDilog(body);
            Log.e("getMialuserList", body);
            // Returning null means onResponse gets nothing from this request; the body is only
            // logged.
            return null;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            super.onError(call, e, i);
            Log.e("getMialuserList", "onError---" + e.getLocalizedMessage());
        }

        @Override
        public void onResponse(Object obj, int i) {
            Log.e("getMialuserList", "onResponse-------------------------------");
        }
    }

    private class DomainListCallback extends ContactCallBack<JSONObject> {

        DomainListCallback(Context context) {
            super(context);
        }

        @Override
        public JSONObject parseNetworkResponse(Response response, int i) throws Exception {
            String body = new String(response.body().bytes(), "utf-8");
            ShowDilog(body);
            // The parsed object is what onResponse receives below.
            JSONObject object = JSON.parseObject(body);
            Log.i(MainActivity.TAG, "getAllDomainlist" + object.toString());
            return object;
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            super.onError(call, e, i);
        }

        @Override
        public void onResponse(JSONObject object, int i) {
            if (object != null) {
                try {
                    // Store the domain list as a single "|"-separated string
                    String domains = StringUtils.join(JSON.parseArray(object.getJSONArray("data").toJSONString(), String.class,
                            new JSONReader.Feature[0]).toArray(), "|");
                    // For example, data ["a.com","b.cn"] is stored as "a.com|b.cn". A reply
                    // without a data array throws inside the try, and nothing is stored.
                    GMMKV.encode(GMMKV.ALL_DOMAIN_LIST, domains);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
