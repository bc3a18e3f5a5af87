/*
 * Abstract login screen that collects an email, a password and an optional SMS code, checks them
 * on button clicks and passes a built Account to the subclass hooks login and getRequestToken.
 * onCreate runs initView, initData and setListener in that order: listeners attach to views that
 * initView looks up, and initData supplies the account manager. The focus handlers and the
 * keyboard callback share the keyBoardOpened and netClicked flags. Together they decide when
 * zoomView shrinks the logo and hides the separators, and when it restores them. A server-setting
 * dialog checks a typed URL on a background thread with fetchServerUrlActive and stores it in
 * serviceURL only when that check returns true.
 */
package net.cynefen.ares.account.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.R;
import net.cynefen.ares.account.listener.KeyboardChangeListener;
import net.cynefen.ares.account.ui.adapter.AccountAutoCompleteAdapter;
import net.cynefen.ares.account.ui.view.LoginPop;
import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.preferences.GlobalPreferences;
import net.cynefen.ares.framework.util.KeyboardUtils;
import net.cynefen.ares.framework.util.StringUtils;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.util.Utility;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class AccountLoginActivity extends BaseSwipeBackActivity implements View.OnClickListener, KeyboardChangeListener.KeyBoardListener {
    /**
     * Public request and result codes and keys for callers and subclasses; they are static but not
     * final, so any code can reassign them.
     */
    public static int LOGIN_QRCODE = 1501;
    public static int LOGIN_REQUESTCODE = 1300;
    public static int LOGIN_RESULTCODE = 1400;
    public static int LOGIN_NORESULTCODE = 1401;
    public static String REQUEST_TOKEN = "request_token";
    public static String ACCESS_TOKEN = "access_token";
    public static String EMAIL = "account_emial";
    public static String DEVICEKEY = "devicekey";
    // 认证步骤  0--正常  1--短信验证
    public static final int Auth_Step_Normal = 0;
    /**
     * Current authentication step. initView sets it to Auth_Step_Normal, and the login click shows
     * the SMS-code toast only when it equals Auth_Step_SMS; subclasses can change it because it is
     * protected.
     */
    protected int Auth_Step;
    public static final int Auth_Step_SMS = 1;
    /**
     * Created when the activity is constructed, so delayed runnables run on the main thread; it is
     * used only for the 20 ms delayed keyboard close.
     */
    private Handler mHandler = new Handler();
    private String mTitleName;
    private TextView mTitleTv;
    protected LinearLayout mcodewrapperll;
    private LinearLayout mPwdWrapperLinearLayout;
    protected EditText mPasswordView, mCodeView;
    protected AutoCompleteTextView mEmailView;
    private ImageView mCleanEmailImg, mCleanPasswordImg, mHelpIv;
    protected Button mLoginButton;
    protected Button mSendsms;// 获取短信
    protected AccountManager mAccountManager;
    private int mDefaultColor;
    private int mFocusColor;
    /**
     * Replaced with AccountManager.getDataList on every click of the history arrow, so it always
     * reflects the latest stored list at that moment.
     */
    private List<String> historyEmails = new ArrayList<>();
    /**
     * keyBoardOpened records whether the zoomed-in layout is active. netClicked is set when the
     * email field loses focus and blocks one password-branch restore in onKeyboardChange.
     * isAccountMoreArrowUp tracks which way the history arrow points.
     */
    private boolean keyBoardOpened, netClicked, isAccountMoreArrowUp;
    private KeyboardChangeListener mKeyboardChangeListener;

    private CheckBox mShowPasswordCheckBox;
    private ImageView mShowlist;
    private LinearLayout mailLinear;
    /**
     * Static, so it is shared across all instances; afterTextChanged sets it to the length of the
     * converted, trimmed email text, or to 0 when the field is empty.
     */
    public static int addresscharts;
    protected Map<String, String> mapPwd = new HashMap<>();

    private LinearLayout separate1, separate2, separate3, separate4, separate5;
    protected Toolbar mToolbar;

    private ImageView appLog;
    protected TextView tv_login_qrcode, tv_login_setting;
    protected static int MAIL_LOGIN;
    private Account accountemail;
    /**
     * Filled from GlobalPreferences at the end of initView and handed to the autocomplete adapter;
     * addAll appends, so running initView again would add the domains a second time.
     */
    private List<String> mailDomains = new ArrayList<>();
    /**
     * Assigned only on the UI thread, after fetchServerUrlActive succeeds; a failed check leaves
     * the previous value.
     */
    protected String serviceURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login);
        setSwipeBack();
        // initView must run before setListener because the listeners are attached to the views it
        // finds, and before initTitleView because that needs mTitleTv.
        initView();
        initData();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // mKeyboardChangeListener is created in initView, so this teardown relies on onCreate
        // having completed.
        KeyboardUtils.closeSoftKeyboard(this);
        mKeyboardChangeListener.destroy();
        super.onDestroy();
    }

    /**
     * 初始化view
     */
    public void initView() {
        mPwdWrapperLinearLayout = findViewById(R.id.pwd_wrapper_ll);
        mEmailView = findViewById(R.id.actv_account_email);
        mPasswordView = findViewById(R.id.et_account_password);
        mLoginButton = findViewById(R.id.bt_login);
        mCleanEmailImg = findViewById(R.id.img_email_empty);
        mCleanPasswordImg = findViewById(R.id.img_psw_empty);
        mHelpIv = findViewById(R.id.help_iv);
        mShowPasswordCheckBox = findViewById(R.id.show_password);
        appLog = findViewById(R.id.app_log);
        mShowlist = findViewById(R.id.img_email_list);
        mailLinear = findViewById(R.id.mailLinear);

        separate1 = findViewById(R.id.view_separate_01);
        separate2 = findViewById(R.id.view_separate_02);
        separate3 = findViewById(R.id.view_separate_03);
        separate4 = findViewById(R.id.view_separate_04);
        separate5 = findViewById(R.id.view_separate_05);
        // The activity registers itself, so keyboard show and hide events arrive in
        // onKeyboardChange.
        mKeyboardChangeListener = new KeyboardChangeListener(this);
        mKeyboardChangeListener.setKeyBoardListener(this);

        mcodewrapperll = findViewById(R.id.code_wrapper_ll);
        mCodeView = findViewById(R.id.et_account_code);
        mSendsms = findViewById(R.id.btn_account_sms);
        mSendsms.setOnClickListener(this);
        mSendsms.setVisibility(View.VISIBLE);
        mCodeView.setHint(getString(R.string.ac_auth_smscode));

        tv_login_qrcode = findViewById(R.id.tv_login_qrcode);
        tv_login_qrcode.setVisibility(View.GONE);
        tv_login_setting = findViewById(R.id.tv_login_setting);
        tv_login_setting.setOnClickListener(this);
        // Each run of initView starts in the normal step, even if a subclass had moved it to the
        // SMS step.
        Auth_Step = Auth_Step_Normal;
        mSendsms.setVisibility(View.VISIBLE);
        mCodeView.setHint(getString(R.string.ac_auth_smscode));
        initActionBar();
        initLgoinViewHint();
        mailDomains.addAll(GlobalPreferences.getMailsuffix());
    }

    private void initActionBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.mipmap.toolbar_back_icon_normal);
        // The built-in toolbar title is blanked so that only the custom mTitleTv shows; mTitleName
        // is assigned only in initTitleView, so until that runs the custom title is empty.
        mToolbar.setTitle("");
        mTitleTv = findViewById(R.id.toolbar_title);
        mTitleTv.setText(mTitleName);
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation arrow behaves exactly like the system back key.
                onBackPressed();
            }
        });
    }

    /**
     * 初始化数据
     */
    public void initData() {
        mDefaultColor = Color.parseColor("#888888");
        mFocusColor = Color.parseColor("#4284d9");
        // Shared account manager that subclasses reach through the protected field.
        mAccountManager = AccountManager.getInstance(this);
    }

    /**
     * 设置各类控件监听
     */
    public void setListener() {

        // Both fields share one listener that dispatches by view id to emailFocus or
        // passwordFocus.
        mEmailView.setOnFocusChangeListener(focusListener);
        mPasswordView.setOnFocusChangeListener(focusListener);
        mCleanEmailImg.setOnClickListener(this);
        mCleanPasswordImg.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mHelpIv.setOnClickListener(this);
        mShowlist.setOnClickListener(this);
        mShowPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showPassword(isChecked);
            }
        });

        mEmailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit of the email invalidates the subclass's current login progress, for
                // example an SMS step already started for another address.
                resetLoginState();
                if (!TextUtils.isEmpty(mEmailView.getText().toString())) {
                    mCleanEmailImg.setVisibility(View.VISIBLE);
                } else {
                    mCleanEmailImg.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != s && s.length() > 0) {
                    String text = s.toString();
                    // The converted text is compared with the raw text. When they differ the
                    // buffer is replaced, which fires this watcher again. The next pass sees equal
                    // strings, so the rewriting stops once conversion gives the same result.
                    String qj2bj = StringUtils.qj2bj(text.trim());
                    addresscharts = qj2bj.length();
                    if (!qj2bj.equals(text)) {
                        s.clear();
                        s.append(qj2bj);
                    }
                } else {
                    addresscharts = 0;
                }
            }
        });

        mPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                resetLoginState();
                if (!TextUtils.isEmpty(mPasswordView.getText())) {
                    mCleanPasswordImg.setVisibility(View.VISIBLE);
                } else {
                    mCleanPasswordImg.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != s && s.length() > 0) {
                    String text = s.toString();
                    // Unlike the email, the password is converted but not trimmed here, so spaces
                    // stay in the field; the trim happens only when the login or SMS button is
                    // clicked.
                    String qj2bj = StringUtils.qj2bj(text);
                    if (!qj2bj.equals(text)) {
                        s.clear();
                        s.append(qj2bj);
                    }
                }

            }

        });
        // The Done action clears focus, resets both flags, closes the keyboard after 20 ms and
        // restores the full layout; the handler returns true for every action id, so no editor
        // action reaches default handling.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mPasswordView.clearFocus();
                    netClicked = false;
                    keyBoardOpened = false;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtils.closeSoftKeyboard(mPasswordView);
                        }
                    }, 20L);

                    zoomView(false);
                }

                return true;
            }
        });
    }

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int id = v.getId();
            if (id == R.id.actv_account_email) {
                emailFocus(hasFocus);
            } else if (id == R.id.et_account_password) {
                passwordFocus(hasFocus);
            }
        }
    };

    /**
     * Called after validation with the built account and the trimmed SMS-code text, which is empty
     * when the code field was left blank while its wrapper was hidden.
     */
    public abstract void login(Account account, String token);

    /**
     * Called from the SMS button once the email and password are present and the email format is
     * valid.
     */
    public abstract void getRequestToken(Account account);

    /**
     * Called on every text change in the email or password field.
     */
    public abstract void resetLoginState();

    /**
     * Gaining focus zooms the layout only if it is not already zoomed. Losing focus sets
     * netClicked, which is typically the case when focus moves on to the password field, so the
     * next keyboard-hide event does not restore the layout through the password branch.
     */
    private void emailFocus(boolean hasFocus) {
        if (hasFocus) {
            netClicked = false;
            if (!keyBoardOpened) {
                zoomView(true);
                keyBoardOpened = true;
            }
            if (!TextUtils.isEmpty(mEmailView.getText())) {
                mCleanEmailImg.setVisibility(View.VISIBLE);
                mCleanPasswordImg.setVisibility(View.INVISIBLE);
            } else {
                mCleanEmailImg.setVisibility(View.INVISIBLE);
                mCleanPasswordImg.setVisibility(View.INVISIBLE);
            }
        } else {
            netClicked = true;
        }

    }

    /**
     * Losing focus does nothing here; restoring the layout is left to onKeyboardChange and the
     * Done action.
     */
    private void passwordFocus(boolean hasFocus) {
        if (hasFocus) {
            if (!keyBoardOpened) {
                zoomView(true);
                keyBoardOpened = true;
            }
            if (!TextUtils.isEmpty(mPasswordView.getText()) && (mPasswordView.isFocused() == true)) {
                mCleanPasswordImg.setVisibility(View.VISIBLE);
                mCleanEmailImg.setVisibility(View.INVISIBLE);
            } else {
                mCleanEmailImg.setVisibility(View.INVISIBLE);
                mCleanPasswordImg.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 显示或隐藏密码
     *
     * @param isChecked 是否显示密码
     */
    private void showPassword(boolean isChecked) {
        if (isChecked) {
            // 不带 TYPE_CLASS_TEXT 时输入内容以明文显示
            mPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            Log.i("showPassword", "login_show_password");
        } else {
            mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type can move the cursor, so it is put back at the end of the text.
        Editable editable = mPasswordView.getText();
        Selection.setSelection(editable, editable.length());
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_email_empty) {
            if (mEmailView.length() != 0) {
                mEmailView.setText("");
            }
        } else if (id == R.id.img_psw_empty) {
            if (mPasswordView.length() != 0) {
                mPasswordView.setText("");
            }
        } else if (id == R.id.btn_account_sms) {
            // Validation order for the SMS request: email present, password present, then email
            // format; the first failure shows its toast and stops.
            String email = mEmailView.getText().toString().trim();
            String pass = mPasswordView.getText().toString().trim();
            String domain = email.substring(email.indexOf("@") + 1, email.length());
            if (!Utility.requiredFieldValid(mEmailView)) {
                ToastUtil.showToast(this, getString(R.string.ac_login_qq_account));
                return;
            }
            if (!Utility.requiredFieldValid(mPasswordView)) {
                ToastUtil.showToast(this, R.string.ac_login_qq_password);
                return;
            }


            if (!StringUtils.isValidEmailAddress(email)) {
                ToastUtil.showToast(this, R.string.ac_format_wrong);
                return;
            }

            Account account = new Account(this, email);
            account.setPassword(pass);
            getRequestToken(account);
        } else if (id == R.id.bt_login) {
            String email = mEmailView.getText().toString().trim();
            String pass = mPasswordView.getText().toString().trim();
            String code = mCodeView.getText().toString().trim();
            String domain = email.substring(email.indexOf("@") + 1, email.length());
            if (!Utility.requiredFieldValid(mEmailView)) {
                ToastUtil.showToast(this, getString(R.string.ac_login_qq_account));
                return;
            }
            if (!Utility.requiredFieldValid(mPasswordView)) {
                ToastUtil.showToast(this, R.string.ac_login_qq_password);
                return;
            }

            // The code blocks login only when it is empty and its wrapper is visible. For example,
            // an empty code with the wrapper visible in the normal step returns silently, and in
            // the SMS step it first shows a toast. With the wrapper hidden, an empty code passes.
            if (!Utility.requiredFieldValid(mCodeView) && mcodewrapperll.getVisibility() == View.VISIBLE) {
                if (Auth_Step == Auth_Step_SMS) {
                    ToastUtil.showToast(this, R.string.ac_auth_smscode);
                }
                return;
            }

            if (!StringUtils.isValidEmailAddress(email)) {
                ToastUtil.showToast(this, R.string.ac_format_wrong);
                return;
            }

            Account account = new Account(this, email);
            account.setPassword(pass);

            login(account, code);
        } else if (id == R.id.img_email_list) {
            //弹出历史帐号选择框
            historyEmails = AccountManager.getDataList(this);
            if (historyEmails != null && historyEmails.size() != 0) {
                //初始化并传递下所有登录账号信息
                LoginPop loginPop = new LoginPop(this, historyEmails, mailLinear.getWidth(), 0, new LoginPop.callBack() {
                    @Override
                    public void itemclick(View view, String email) {
                        mEmailView.setText(email);
                    }


                    @Override
                    public void dissclick() {
                        // The dismiss callback rotates the arrow back, pairing with the rotation
                        // right after show so that isAccountMoreArrowUp stays in step with the
                        // popup.
                        rotateAccountMoreArrow();
                    }
                });
                new XPopup.Builder(this).atView(mailLinear).asCustom(loginPop).show();
                rotateAccountMoreArrow();
            } else {
                // With no history, the arrow is hidden so the empty list cannot be opened again.
                mShowlist.setVisibility(View.INVISIBLE);
                ToastUtil.showToast(this, "暂无历史登录帐号记录");
            }
        } else if (id == R.id.tv_login_setting) {
            gotoServiceSetting();
        }
    }

    //服务器设置弹窗
    private void gotoServiceSetting() {
        new XPopup.Builder(AccountLoginActivity.this).
                asInputConfirm(getString(R.string.service_setting_title), "", "eg:https://mail.xxx.xxx", new OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        if (org.apache.commons.lang3.StringUtils.isNotBlank(text)) {
                                if( (!text.contains("http://"))&&(!text.contains("https://"))){
                                    ToastUtil.showToast(AccountLoginActivity.this, getString(R.string.server_toast_tip));
                                }else{
                                    // The loading popup is shown on the UI thread before the
                                    // worker starts and is dismissed on the UI thread in both
                                    // outcomes.
                                    BasePopupView loadingPopup = new XPopup.Builder(AccountLoginActivity.this).asLoading("正在加载中").show();
                                    // A separate thread is needed because fetchServerUrlActive
                                    // performs a blocking HTTP call that cannot run on the main
                                    // thread.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            if (fetchServerUrlActive(text)) {
                                                AccountLoginActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadingPopup.dismiss();
                                                        // The exact text the user typed, without trimming,
                                                        // becomes the server address only after the check
                                                        // returns true.
                                                        serviceURL = text;
                                                    }
                                                });
                                            } else {
                                                AccountLoginActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadingPopup.dismiss();
                                                        ToastUtil.showToast(AccountLoginActivity.this, getString(R.string.server_setting_noconect));
                                                    }
                                                });
                                            }
                                        }
                                    }.start();
                                }
                        }else {
                            ToastUtil.showToast(AccountLoginActivity.this, getString(R.string.server_setting_null));
                        }
                    }
                }).show();
    }

    /**
     * Builds the email autocomplete from an empty list plus mailDomains, so it must be called
     * after initView has filled mailDomains; nothing in this class calls it.
     */
    public void initSelectEmailAutoCompleteTvData() {
        ArrayList<String> data = new ArrayList<>();
        AccountAutoCompleteAdapter arrayAdapter = new AccountAutoCompleteAdapter(this,
                data, mailDomains);
        mEmailView.setAdapter(arrayAdapter);
        mEmailView.setDropDownBackgroundResource(R.drawable.shape_edit_bg_normal_nopadding);
    }

    private void initLgoinViewHint() {
        mEmailView.setHint(R.string.ac_email_address);
        mPasswordView.setHint(R.string.ac_password);
    }

    /**
     * Needs mTitleTv from initActionBar, so it must be called after initView.
     */
    protected void initTitleView() {
        mTitleName = getString(R.string.ac_login_add);
        mTitleTv.setText(mTitleName);
    }

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        // 软键盘收起时清除输入框焦点并还原布局
        if (keyBoardOpened && mEmailView.isFocused() && !isShow) {
            mEmailView.clearFocus();
            keyBoardOpened = isShow;
            netClicked = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.closeSoftKeyboard(mEmailView);
                }
            }, 20L);

            zoomView(false);
        } else if (keyBoardOpened && (mPasswordView.isFocused() & !isShow) && !netClicked) {
            mPasswordView.clearFocus();
            keyBoardOpened = isShow;
            netClicked = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.closeSoftKeyboard(mPasswordView);
                }
            }, 20L);

            zoomView(false);
        }

        // netClicked blocks at most one restore: whatever branch ran, the flag is cleared, so the
        // next hide event with the password field focused restores the layout normally.
        if (netClicked) {
            netClicked = false;
            return;
        }


    }

    /**
     * 控制缩放
     *
     * @param opened 软键盘是否打开
     */
    private void zoomView(boolean opened) {
        // Sets keyBoardOpened itself, so the flag always matches the last requested layout
        // regardless of what callers assign.
        keyBoardOpened = opened;
        if (opened) {
            // Opening scales the logo to 50 percent about its centre and removes all five
            // separators from the layout, freeing vertical space for the keyboard.
            scaleView(appLog, 0.5f);
            separate1.setVisibility(View.GONE);
            separate2.setVisibility(View.GONE);
            separate3.setVisibility(View.GONE);
            separate4.setVisibility(View.GONE);
            separate5.setVisibility(View.GONE);
        } else {
            scaleView(appLog, 1.0f);
            separate1.setVisibility(View.VISIBLE);
            separate2.setVisibility(View.VISIBLE);
            separate3.setVisibility(View.VISIBLE);
            separate4.setVisibility(View.VISIBLE);
            separate5.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 缩放view
     *
     * @param target 目标view
     * @param scale  缩放比例
     */
    private void scaleView(View target, float scale) {
        //view缩放动画
        ScaleAnimation animation = new ScaleAnimation(1.0f,
                scale, 1.0f, scale, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Each animation starts at scale 1.0, and fillAfter keeps the end scale. Restoring
        // therefore runs a 1.0-to-1.0 animation that replaces the 0.5 one, so the logo returns to
        // full size at once instead of growing back.
        animation.setDuration(60);
        animation.setFillAfter(true);
        target.setAnimation(animation);
        animation.startNow();
    }

    /**
     * 执行帐号更多状态的箭头动画
     */
    private void rotateAccountMoreArrow() {
        RotateAnimation ra;
        // Each call flips the state: down to up rotates 0 to 180 degrees, and up to down rotates
        // 180 to 360; fillAfter keeps the arrow at its final angle.
        if (isAccountMoreArrowUp) {
            isAccountMoreArrowUp = false;
            ra = new RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            isAccountMoreArrowUp = true;
            ra = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        ra.setDuration(100);
        ra.setFillAfter(true);
        mShowlist.startAnimation(ra);

    }


    /**
     * Blocking network call that must run off the main thread, as gotoServiceSetting does. The
     * read timeout is 5 s; the connect timeout stays at the OkHttp default. Only a final status of
     * exactly 200 counts as reachable. Any other status, an address that is no URL or an
     * IOException returns false.
     */
    public boolean fetchServerUrlActive(String serverurl) {

        com.tencent.mars.xlog.Log.i(">>>> fetchServerUrlActive  url", serverurl);
        // HttpUrl.parse returns null for text that is not an http or https URL, and checking it
        // first avoids the IllegalArgumentException that Request.Builder.url would throw for such
        // text.
        if (HttpUrl.parse(serverurl) == null) {
            return false;
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(5, TimeUnit.SECONDS);
        Request request = new Request.Builder().url(serverurl).get().build();
        Call call = builder.build().newCall(request);
        try {
            final Response response = call.execute();
            com.tencent.mars.xlog.Log.i(">>>> fetchServerUrlActive result", response.message());
            // The body is closed before the status is checked; code() still works because the
            // status comes from the response line, not the body.
            response.close();
            if (response.code() == 200) {
                return true;
            } else {
                return false;
            }

        } catch (IOException e) {

            // A connection, timeout or read failure is only logged and then falls through to
            // return false.
            com.tencent.mars.xlog.Log.e(">>>> fetchServerUrlActive Exception", e.getMessage());
        }
        return false;

    }
}
