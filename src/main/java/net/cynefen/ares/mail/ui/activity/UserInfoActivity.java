/*
 * Shows a contact's detail screen. It binds the header and tab views, reads the contact address
 * from the launching intent's "email" extra, and asks MailProtocol for that user's profile on
 * behalf of the default account. A successful reply fills the name and avatar and builds a
 * two-page pager: profile info first, then mails with the contact. A failed request still builds a
 * one-page pager holding only the mail list, with a name taken from the address. The tab labels,
 * the page-change listener and updateIndicator keep the highlighted label in step with the pager,
 * and the bottom bar opens a compose screen addressed to the contact.
 */
package net.cynefen.ares.mail.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.base.BaseActivity;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ares.framework.pagerslide.PagerSlidingTabStrip;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.CircleImageView;
import net.cynefen.ares.framework.view.SimpleIndicator;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.http.mailwithdraw.MailProtocol;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.ui.adapter.UserInfoFragmentAdapter;
import net.cynefen.ares.mail.ui.fragment.UserInfoFragment;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

/*
 * 联系人详情页面
 * */
public class UserInfoActivity extends BaseActivity {
    private AccountManager mAccountManager;
    private Account mAccount;
    private CircleImageView mailuser_avatar_view;
    private TextView mailuser_textview_name;
    private TextView mailuser_textview_email;
    private ImageView tv_mailuser_back;
    private PagerSlidingTabStrip mailuser_tabs;
    private TextView tab_info_mailuser, tab_mails_mailuser;
    private SimpleIndicator indicator_wrapper_mailuser;
    private ViewPager vp_mailuser;
    private LinearLayout bottom_action_mailuser_ll;
    /**
     * Pages for the pager, recreated by whichever callback of the profile request runs; the
     * profile page exists, at index 0, only after a successful reply.
     */
    List<Fragment> mFragments;
    /**
     * Tab titles loaded in initView; the request callbacks read them when building the adapter, so
     * they are null until initView has run.
     */
    private String mc_contact_info;
    private String mc_contact_contact_mails;
    UserInfoFragmentAdapter mTabFragmentAdapter;
    /**
     * Contact address from the intent's "email" extra; it may be null, which the error path checks
     * with isNotBlank before cutting it at '@'.
     */
    String email;
    /**
     * Argument key under which the contact address is handed to the contact-mail fragment; it
     * differs from the "email" extra this activity reads from its own intent.
     */
    public static final String CONTACT_EMAIL = "contact_email";

    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_user_info;
    }

    /**
     * Caches view references and the two tab titles; the request callbacks and the listeners work
     * on these fields, so they stay null until this method runs.
     */
    @Override
    public void initView() {
        mailuser_avatar_view = this.findViewById(R.id.mailuser_avatar_view);
        mailuser_textview_name = this.findViewById(R.id.mailuser_textview_name);
        mailuser_textview_email = this.findViewById(R.id.mailuser_textview_email);
        tv_mailuser_back = this.findViewById(R.id.tv_mailuser_back);
        mailuser_tabs = this.findViewById(R.id.mailuser_tabs);
        tab_info_mailuser = this.findViewById(R.id.tab_info_mailuser);
        tab_mails_mailuser = this.findViewById(R.id.tab_mails_mailuser);
        indicator_wrapper_mailuser = this.findViewById(R.id.indicator_wrapper_mailuser);
        vp_mailuser = this.findViewById(R.id.vp_mailuser);
        bottom_action_mailuser_ll = this.findViewById(R.id.bottom_action_mailuser_ll);

        mc_contact_info = this.getString(R.string.mc_contact_info);
        mc_contact_contact_mails = this.getString(R.string.mc_contact_contact_mails);
    }

    @Override
    public void initData() {
        this.mAccountManager = AccountManager.getInstance(this);
        this.mAccount = this.mAccountManager.getDefaultAccount();
        this.email = this.getIntent().getStringExtra("email");

        MailProtocol.getInstance(this).getUserOtherInfo(mAccount, email, new VmailCallBack<JSONObject>() {
                    @Override
                    public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                        // The response body is decoded as UTF-8 and parsed into the JSONObject
                        // that onResponse receives.
                        return JSON.parseObject(new String(response.body().bytes(), "utf-8"));
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the header falls back to the address itself: the text before
                        // the first '@' becomes both the display name and the avatar text, so an
                        // address whose local part is ann shows "ann".
                        Log.e("getUserOtherInfo", "getUserOtherInfo error>>>>>" + e.getMessage());

                        // Blank addresses, or ones without '@', leave the header unset, since
                        // indexOf would return -1 and substring would throw.
                        if (StringUtils.isNotBlank(email) && email.contains("@")) {
                            mailuser_textview_email.setText(email);
                            String name = email.substring(0, email.indexOf("@"));
                            mailuser_avatar_view.setImageDrawable(CircleImageView.createTextDrawable(email, name));
                            mailuser_textview_name.setText(name);

                        }


                        // No profile data came back, so the pager gets a single page, the
                        // contact-mail list, under the mc_contact_contact_mails title.
                        mFragments = new ArrayList<Fragment>();
                        // The mail-list fragment is obtained by route path through ARouter and
                        // cast to Fragment; CONTACT_EMAIL tells it which contact's mails to list.
                        Object contactMailFragment = ARouter.getInstance().build("/mail/CONTACTMAIL").navigation();
                        Bundle contactMailArguments = new Bundle();
                        contactMailArguments.putString(UserInfoActivity.CONTACT_EMAIL, email);
                        ((Fragment) contactMailFragment).setArguments(contactMailArguments);
                        mFragments.add((Fragment) contactMailFragment);

                        mTabFragmentAdapter = new UserInfoFragmentAdapter(getSupportFragmentManager(), mFragments, new String[]{mc_contact_contact_mails});
                        vp_mailuser.setAdapter(mTabFragmentAdapter);
                        mailuser_tabs.setViewPager(vp_mailuser);
                    }

                    @Override
                    public void onResponse(final JSONObject response, int id) {
                        // A null parsed body is ignored, leaving the header and pager unfilled.
                        if (response == null) {
                            return;
                        }
                        // An errno of "0" marks success; any other value shows the server's
                        // "error" text as a toast and builds no pages.
                        if (response.getString("errno").equals("0")) {
                            // The header and pager changes are posted with runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-blank real_name is used as the display name and avatar
                                    // text. Otherwise the part before the first '@' is used, and
                                    // substringBefore returns the whole address when it has no
                                    // '@'.
                                    if (StringUtils.isNotBlank(response.getString("real_name"))) {
                                        mailuser_avatar_view.setImageDrawable(CircleImageView.createTextDrawable(email, response.getString("real_name")));
                                        mailuser_textview_name.setText(response.getString("real_name"));
                                    } else {
                                        String name = StringUtils.substringBefore(email, "@");
                                        mailuser_avatar_view.setImageDrawable(CircleImageView.createTextDrawable(email, name));
                                        mailuser_textview_name.setText(name);
                                    }

                                    mailuser_textview_email.setText(email);

                                    // Page 0 is the profile fragment and page 1 the contact-mail
                                    // fragment, matching the two titles passed to the adapter and
                                    // the positions that updateIndicator colors.
                                    mFragments = new ArrayList<Fragment>();
                                    Bundle userInfoArguments = new Bundle();
                                    // Only phone, department and departmentname carry server
                                    // values (tel_work, org_unit, org_name); Fax, worknum and
                                    // company are always passed as empty strings.
                                    userInfoArguments.putString("phone", response.getString("tel_work"));
                                    userInfoArguments.putString("Fax", "");
                                    userInfoArguments.putString("worknum", "");
                                    userInfoArguments.putString("company", "");
                                    userInfoArguments.putString("department",  response.getString("org_unit"));
                                    userInfoArguments.putString("departmentname",response.getString("org_name"));
                                    UserInfoFragment userInfoFragment = new UserInfoFragment();
                                    userInfoFragment.setArguments(userInfoArguments);
                                    mFragments.add(userInfoFragment);

                                    Object contactMailFragment = ARouter.getInstance().build("/mail/CONTACTMAIL").navigation();
                                    Bundle contactMailArguments = new Bundle();
                                    contactMailArguments.putString(UserInfoActivity.CONTACT_EMAIL, email);
                                    ((Fragment) contactMailFragment).setArguments(contactMailArguments);
                                    mFragments.add((Fragment) contactMailFragment);
                                    mTabFragmentAdapter = new UserInfoFragmentAdapter(getSupportFragmentManager(), mFragments, new String[]{mc_contact_info, mc_contact_contact_mails});
                                    vp_mailuser.setAdapter(mTabFragmentAdapter);
                                    mailuser_tabs.setViewPager(vp_mailuser);
                                }
                            });
                        } else {
                            ToastUtil.showToast(UserInfoActivity.this, response.getString("error"));
                        }
                    }
                }

        );
    }

    @Override
    public void setListener() {
        tv_mailuser_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping a label highlights it at once and moves the pager; onPageSelected repeats the
        // highlight when the page then changes.
        tab_info_mailuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.this.updateIndicator(0);
                UserInfoActivity.this.vp_mailuser.setCurrentItem(0);
            }
        });
        tab_mails_mailuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.this.updateIndicator(1);
                UserInfoActivity.this.vp_mailuser.setCurrentItem(1);
            }
        });

        // Only onPageSelected does work: it keeps the label colors in step when the user swipes
        // between pages instead of tapping.
        this.vp_mailuser.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                UserInfoActivity.this.updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        bottom_action_mailuser_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a normal new mail addressed to the contact, with its display name taken
                // from the text before '@'; the remaining arguments are passed as null or -1L.
                MailComposeActivity.actionStart(UserInfoActivity.this, -1L, Mail.Type.NORMAL, new String[]{UserInfoActivity.this.email}, new String[]{StringUtils.substringBefore(UserInfoActivity.this.email, "@")}, null, null, null, null, null, null, -1L, null);

            }
        });
    }

    /**
     * Resets both labels to grey, then colors the one at position blue; positions other than 0 and
     * 1 leave both grey.
     */
    private void updateIndicator(int position) {
        tab_info_mailuser.setTextColor(this.getResources().getColor(R.color.text_grey));
        tab_mails_mailuser.setTextColor(this.getResources().getColor(R.color.text_grey));
        switch (position) {
            case 0:
                tab_info_mailuser.setTextColor(this.getResources().getColor(R.color.ac_base_blue));
                break;
            case 1:
                tab_mails_mailuser.setTextColor(this.getResources().getColor(R.color.ac_base_blue));
                break;
            default:
                break;
        }
    }

}
