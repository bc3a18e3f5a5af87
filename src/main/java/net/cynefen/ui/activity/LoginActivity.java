/*
 * Runs a WebView single sign-on login and turns its result into a mail account. It finds a server
 * URL for a domain, either cached per domain or from built-in configuration, asks that server for
 * the sign-in page address, and loads the page with device parameters added. The page reports back
 * through a JavaScript bridge named "iamauth". A known email only gets its token and node fields
 * replaced. A new one goes through personal info, then the server map, then a mail-manager login
 * before the main screen opens. Background threads and network callbacks write the shared
 * serverURL and iamurl fields, so all dialog work is posted to the UI thread.
 */
package net.cynefen.ui.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.net.eyou.contactdata.util.network.Protocol;
import com.tencent.mars.xlog.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.cynefen.LoginHelper;
import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.account.ServerMapRes;
import net.cynefen.ares.app.R;
import net.cynefen.ares.framework.base.BaseActivity;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.config.MailServerConfig;
import net.cynefen.ares.framework.constant.GlobalConstants;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ares.framework.mmkv.GMMKV;
import net.cynefen.ares.framework.util.DeviceIdUtil;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.JSONUtils;
import net.cynefen.ares.framework.util.SystemTool;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.model.MailAccount;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * Hosts the sign-in WebView and the steps that follow a successful web sign-in; each step calls
 * the next from its own callback rather than returning a value.
 */
public class LoginActivity extends BaseActivity {

    private static String TAG = "LoginActivity";
    private WebView mWebView_Auth;
    private Boolean isShowChanges;
    private AccountManager mAccountManager;
    private MailManager mMailManager;
    private MaterialDialog.Builder mMaterialProgressDialogBuilder;
    private MaterialDialog mMaterialProgressDialog;
    private Account mAccount;
    /**
     * Filled with the email of every stored account when the page reports a result, so a returning
     * account can be told apart from a new one.
     */
    private List<String> listEmail = new ArrayList<>();
    private List<Account> listAccount;
    public String domain;
    private ImageView mImage_Web_Auth_Reload, mImage_Web_Auth_Backup;
    private TextView mText_Web_Auth_Title;
    /**
     * Read from the ISSHOW_ADDTITLE extra; it decides the screen title, whether the back button
     * shows and which main-screen entry is used after login.
     */
    private Boolean isAddaccount;
    /**
     * Counts mail-login retries; it is set back to 0 only on success.
     */
    private int imapRetry = 0;

    /**
     * Domain used with the built-in configuration when no server URL is cached for the requested
     * domain.
     */
    private String env = "sinolab.com";
    public String serverURL;
    /**
     * The configuration that produced serverURL, kept as the fallback when the server-map request
     * fails.
     */
    private MailServerConfig fecthedConfig;
    /**
     * Full sign-in URL last handed to the WebView, with device parameters; its host is one of the
     * two hosts the WebView may navigate to.
     */
    String iamurl;


    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_web_auth;
    }

    @Override
    public void initView() {
        // Pan mode moves the window instead of resizing it, so the web form keeps its layout when
        // the keyboard opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mWebView_Auth = findViewById(R.id.mWebView_Auth);
        mText_Web_Auth_Title = findViewById(R.id.mText_Web_Auth_Title);
        mText_Web_Auth_Title.setText(R.string.login_iam_auth);
        mImage_Web_Auth_Backup = findViewById(R.id.mImage_Web_Auth_Backup);
        mImage_Web_Auth_Backup.setVisibility(View.GONE);
        mImage_Web_Auth_Backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the global base URLs before closing, so URLs set for a server being tried
                // do not stay in effect after leaving.
                resetAllBaseUrl();
                finish();

            }
        });

        mImage_Web_Auth_Reload = findViewById(R.id.mImage_Web_Auth_Reload);
        mImage_Web_Auth_Reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView_Auth.reload();
            }
        });
    }

    @Override
    public void setListener() {

    }

    /**
     * Starts this screen with the three extras that initData reads back under the same keys.
     */
    public static void actionLogin(Context context, Boolean isShowChange, Boolean isShowAddTitle, String domain) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("ISSHOW_CHANGE", isShowChange);
        intent.putExtra("ISSHOW_ADDTITLE", isShowAddTitle);
        intent.putExtra("DOMAIN", domain);

        // A true isShowChange starts the screen in a fresh task with the old task cleared, so Back
        // cannot return to the screens below it.
        if (isShowChange) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    public static void ManufacturerCustomizedInitialization(Application application) {
    }

    public final void setAcceptThirdPartyCookies() {
        // The cookie call is guarded by an API level check because the method exists only from
        // Lollipop on; older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView_Auth, true);
        }
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Absent boolean extras default to false, and DOMAIN may be null, which sends initWebView
        // to the built-in configuration.
        isShowChanges = intent.getBooleanExtra("ISSHOW_CHANGE", false);
        isAddaccount = intent.getBooleanExtra("ISSHOW_ADDTITLE", false);
        domain = intent.getStringExtra("DOMAIN");
        mMailManager = MailManager.getInstance(this);
        mMaterialProgressDialogBuilder = DialogHelper.getMaterialProgressDialogBuilder(this, getString(R.string.security_iam_load), true);
        mMaterialProgressDialog = mMaterialProgressDialogBuilder.build();
        // The progress dialog cannot be cancelled, so the user cannot close it partway through the
        // login chain; only the code dismisses it.
        mMaterialProgressDialog.setCancelable(false);
        if (isAddaccount) {
            mImage_Web_Auth_Backup.setVisibility(View.VISIBLE);
            mText_Web_Auth_Title.setText(R.string.setting_add_account);
        }

        initWebView();

    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog first so that a dialog still showing is not left attached to the
        // window being destroyed.
        dialodDismiss();
        super.onDestroy();
    }

    /**
     * Sets up the WebView and its navigation rules, then picks the first URL to load: the cached
     * server URL for the domain if there is one, otherwise a lookup through the built-in
     * configuration.
     */
    private void initWebView() {
        WebSettings webSettings = mWebView_Auth.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Cached copies are served whenever present, even if stale; the network is used only when
        // nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        setAcceptThirdPartyCookies();

        mWebView_Auth.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The dialog appears for any URL containing "strategy.html". onPageFinished
                // dismisses it for every URL except those containing "api/iam/sso", so it stays up
                // across that step.
                if (url.contains("strategy.html")) {
                    dialodShow();
                    setdialodTitle(R.string.security_iam_auth);
                }
                Log.i(TAG, "examplecorp Login>>>> webview onPageStarted with url << " + url);

            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i(TAG, "examplecorp Login>>>> webview onPageFinished with url << " + url);
                // WebViewClient callbacks already arrive on the UI thread, so this block runs at
                // once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "examplecorp Login>>>> webview onPageFinished time << " +
                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));
                        if (!url.contains("api/iam/sso")) {
                            dialodDismiss();
                        }
                    }
                });

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e(TAG, "examplecorp Login>>>> webview onReceivedError with error << ", error.getDescription().toString());
                // This overload also fires for failed sub-resources, so one failed image or script
                // dismisses the dialog and shows the error toast even if the page itself loaded.
                dialodDismiss();
                ToastUtil.showToast(LoginActivity.this, "页面加载失败，请检查网络环境或者联系管理员");

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e(TAG, "examplecorp Login>>>> webview onReceivedSslError with error << " + error.toString());
                // Any certificate error cancels the load, so a page behind an invalid certificate
                // is never shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                Log.i(TAG, "examplecorp Login>>>> webview shouldOverrideUrlLoading with url << " + request.getUrl().toString());
                // Only the sign-in page's and the mail server's own hosts load here
                String host = request.getUrl().getHost();
                // Returning true stops the navigation. Hosts must match exactly, so a subdomain of
                // either allowed host is blocked, as is a URL with no host.
                if (host == null || !(host.equals(Uri.parse(iamurl).getHost()) || host.equals(Uri.parse(serverURL).getHost()))) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        // A non-blank domain registers the bridge and looks up the server URL stored under that
        // domain key. The new-account branch of IAMResult writes it under the email's domain part.
        if (StringUtils.isNotBlank(domain)) {
            mWebView_Auth.addJavascriptInterface(new IAMResult(), "iamauth");
            serverURL = GMMKV.decodeString(domain, "");

            if (StringUtils.isNotBlank(serverURL)) {
                loadWebview(getAuthUrl(serverURL));
            } else {
                Log.i(TAG, "examplecorp Login>>>> webview load auth page with built-in configuration file << " + env);
                proServerUrl(env);
            }
        } else {
            Log.i(TAG, "examplecorp Login>>>> webview load auth page with built-in configuration file << " + env);
            proServerUrl(env);
        }

    }

    private String getAuthUrl(String serverURL) {
        Log.i(TAG, "examplecorp Login>>>> webview load sso auth page with cached url << " + serverURL);
        if (serverURL.contains("/api/iam/sso")) {
            return serverURL;

        } else if (serverURL.contains("/client/iam/login")) {
            return serverURL.replace("/client/iam/login", "/api/iam/sso");
        } else {
            return serverURL + "/client/iam/login";
        }
    }


    /**
     * Sets domain to text, then on a new thread checks the default, LAN and public configurations
     * in that order. The first match sets serverURL and calls getIAMSetting on that same thread.
     * With no match it shows the configuration toast and dismisses the dialog.
     */
    private void proServerUrl(String text) {
        dialodShow();
        setdialodTitle(R.string.iam_config_load);
        domain = text;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "examplecorp Login>>>> start probe server url << " + text + " | time << " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));
                if (MailConfigManager.getInstance().havedefultConfig(domain)) {
                    MailServerConfig mailServerConfig = MailConfigManager.getInstance().loadMailDefaultConfig(domain);
                    serverURL = mailServerConfig.serverUrl;
                    Log.i(TAG, "examplecorp Login>>>> user default config");
                    getIAMSetting(mailServerConfig);
                } else if (MailConfigManager.getInstance().haveLanConfig(domain)) {
                    MailServerConfig mailServerConfig = MailConfigManager.getInstance().loadMailConfig(domain);
                    serverURL = mailServerConfig.serverUrl;
                    Log.i(TAG, "examplecorp Login>>>> user lan config");
                    getIAMSetting(mailServerConfig);
                } else if (MailConfigManager.getInstance().havePubConfig(domain)) {
                    MailServerConfig mailServerConfig = MailConfigManager.getInstance().reloadMailConfig(domain);
                    serverURL = mailServerConfig.serverUrl;
                    Log.i(TAG, "examplecorp Login>>>> user pub config");
                    getIAMSetting(mailServerConfig);
                } else {
                    ToastUtil.showToast(LoginActivity.this, getString(R.string.service_configuration));
                    dialodDismiss();
                }
            }
        }).start();
    }

    /**
     * Tries the server over https before http. If neither answers, the screen restarts through an
     * intent with no extras, so the new instance uses the built-in configuration.
     */
    private void probePubServerUrl(MailServerConfig mailServerConfig) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (LoginHelper.fetchServerUrlActive("https://" + mailServerConfig.serverUrl)) {
                    serverURL = "https://" + mailServerConfig.serverUrl;
                    getIAMSetting(mailServerConfig);
                } else if (LoginHelper.fetchServerUrlActive("http://" + mailServerConfig.serverUrl)) {
                    serverURL = "https://" + mailServerConfig.serverUrl;
                    getIAMSetting(mailServerConfig);
                } else {
                    ToastUtil.showToast(LoginActivity.this, getString(R.string.service_configuration));
                    RenewWebview(LoginActivity.this);

                }
            }
        }.start();
    }

    /**
     * Stores the config as fecthedConfig for the later server-map fallback. It points the global
     * email base URL at serverURL before asking for app settings without a token.
     */
    private void getIAMSetting(MailServerConfig mailServerConfig) {
        setdialodTitle(R.string.security_iam_load);
        fecthedConfig = mailServerConfig;
        GlobalConstants.EMAIL_BASE_URL = serverURL;
        Log.i(TAG, "examplecorp Login>>>> start get iam setting start time << " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));

        Protocol.getInstance(LoginActivity.this).getAppSettingNotToken(new VmailCallBack() {
            @Override
            public Object parseNetworkResponse(Response response, int id) {
                Log.i(TAG, "examplecorp Login>>>> start get iam setting end time << " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));
                try {
                    // The sign-in address is the first entry of server_map.mfalogin. A blank entry
                    // falls back to serverURL plus the login path. Only IOException is caught
                    // here.
                    JSONObject jso = JSON.parseObject(new String(response.body().bytes(), "utf-8"));
                    JSONObject jo = jso.getJSONObject("server_map");
                    Log.i(TAG, "examplecorp Login>>>> iam setting config << " + jo.toString());

                    JSONArray jsonArray = jo.getJSONArray("mfalogin");
                    // This local shadows the iamurl field; the field is set inside loadWebview
                    // from whatever URL is passed.
                    String iamurl = jsonArray.get(0).toString();
                    if (StringUtils.isNotBlank(iamurl)) {
                        loadWebview(iamurl);
                    } else {
                        loadWebview(serverURL + "/client/iam/login");
                    }

                } catch (IOException e) {
                    Log.e(TAG, "examplecorp Login>>>> get iam setting config error << " + e.getLocalizedMessage());
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On a request error, the page still loads from serverURL with the default login
                // path, so the user is not left without a sign-in page.
                loadWebview(serverURL + "/client/iam/login");
                Log.e(TAG, "examplecorp Login>>>> get iam setting failed end time << " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())) + " | error << " + e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Object o, int id) {
                // Runs after a successful parse and clears the global base URLs again, including
                // the email URL set at the start of this method.
                resetAllBaseUrl();
            }
        });
    }

    private void loadWebview(String url) {
        String strDeviceId = DeviceIdUtil.getDeviceId(this);
        String deviceName = SystemTool.getDeviceName();

        // Append the device parameters, adding the login path only if the url lacks it
        if (url.contains("/client/iam/login")) {
            iamurl = url + "?device_id=" + strDeviceId + "&device_type=" + "MOBILE_CLIENT" + "&device=" + deviceName + "&update_devicekey=" + 1;
        } else {
            iamurl = url + "/client/iam/login?device_id=" + strDeviceId + "&device_type=" + "MOBILE_CLIENT" + "&device=" + deviceName + "&update_devicekey=" + 1;
        }

        Log.i(TAG, "examplecorp Login>>>> webview start load auth page << " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())) + " | url << " + iamurl);

        // Callers include background threads and network callbacks, but WebView methods must run
        // on the UI thread. The bridge is added again under the same name before each load.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView_Auth.addJavascriptInterface(new IAMResult(), "iamauth");
                mWebView_Auth.loadUrl(iamurl);
            }
        });


    }


    /**
     * Opens a new instance with no extras before finishing this one, so the next attempt starts
     * from initData with default values.
     */
    private void RenewWebview(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        finish();
    }

    /**
     * First step after a new account signs in; it fills in profile and module flags, then always
     * goes on to getAppSetting unless the response cannot be read.
     */
    private void getPersonalInfo(Account mAccount) {
        dialodShow();
        setdialodTitle(R.string.load_your_info);
        Log.i(TAG, ">>>> start get user info | " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));
        Protocol.getInstance(LoginActivity.this).getSelfInfo(mAccount, new VmailCallBack<JSONObject>() {
            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                JSONObject jso = JSON.parseObject(new String(response.body().bytes(), "utf-8"));
                JSONObject joinfo = jso.getJSONObject("info");
                Log.i(TAG, ">>>> user info  | " + joinfo);
                return joinfo;
            }

            // A failed profile request does not stop the login; contacts and CardDAV are switched
            // on and the chain continues.
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                Log.e(TAG, ">>>>> get user info failed | " + e.getLocalizedMessage());
                mAccount.setIsContactModule(true);
                mAccount.setHas_carddav(true);
                getAppSetting(mAccount);
            }

            @Override
            public void onResponse(JSONObject object, int id) {
                try {
                    mAccount.setNickName(object.getString("real_name"));
                    // Flags are true only for the exact string "1". A missing has_mailrecall,
                    // has_carddav or has_caldav key gives null, and the resulting exception
                    // reaches the catch block and ends the chain.
                    mAccount.setHas_mailrecall(object.getString("has_mailrecall").equals("1"));
                    mAccount.setHas_carddav(object.getString("has_carddav").equals("1"));
                    mAccount.setHas_caldav(object.getString("has_caldav").equals("1"));

                    // Only the cloud-disk flag may be absent; when it is, the module is set to
                    // off.
                    if (object.containsKey("has_clouddisk")) {
                        mAccount.setIsDiskModule(object.getString("has_clouddisk").equals("1"));
                    } else {
                        mAccount.setIsDiskModule(false);
                    }

                    // The main account email is real_acct_name + "@" + real_domain_name only when
                    // both are non-blank; otherwise it is the account's own email.
                    if (StringUtils.isNotBlank(object.getString("real_acct_name")) && StringUtils.isNotBlank(object.getString("real_domain_name"))) {
                        String MainAccountEmail = object.getString("real_acct_name") + "@" + object.getString("real_domain_name");
                        mAccount.setMainAccountEmail(MainAccountEmail);
                    } else {
                        mAccount.setMainAccountEmail(LoginActivity.this.mAccount.getEmail());
                    }
                    Log.i(TAG, "getPersonalInfo>>>>>" + object.toString());
                    getAppSetting(mAccount);

                } catch (Exception e) {
                    Log.e(TAG, "getPersonalInfo>>>>>" + e.getLocalizedMessage());
                    dialodDismiss();
                    ToastUtil.showToast(LoginActivity.this, e.getLocalizedMessage());
                }

            }
        });

    }

    /**
     * Second step: it turns server_map into the shared ServerConfig, attaches it to the account
     * and starts the mail login. All of this happens inside parseNetworkResponse, so onResponse
     * has nothing left to do.
     */
    private void getAppSetting(Account account) {
        setdialodTitle(R.string.load_your_servermap);
        Log.i(TAG, ">>>> start get server map config |  " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));

        Protocol.getInstance(LoginActivity.this).getAppSetting(account, new VmailCallBack() {

            @Override
            public Object parseNetworkResponse(Response response, int id) {
                try {

                    JSONObject jso = JSON.parseObject(new String(response.body().bytes(), "utf-8"));
                    JSONObject jo = jso.getJSONObject("server_map");
                    Log.i(TAG, ">>>> server map config | " + jo.toString());
                    ServerMapRes serverMapRes = JSON.toJavaObject(jo, ServerMapRes.class);
                    ServerConfig mServerConfig = ServerConfig.getInstance();
                    mServerConfig.SetServerConfig(serverMapRes);
                    account.setConfig(mServerConfig);
                    account.setIsContactModule(true);
                    mailLogin(account);
                } catch (Exception e) {
                    // Any parse or mapping failure ends the chain here with the configuration
                    // toast; mailLogin is not reached.
                    dialodDismiss();
                    ToastUtil.showToast(LoginActivity.this, getString(R.string.service_configuration));
                    Log.e(TAG, ">>>> server map data parsing failed | " + e.getMessage());
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, ">>>> get server map failed | " + e.getMessage());

                // Fall back to the previously fetched server configuration
                ServerConfig mServerConfig = ServerConfig.getInstance();
                // On a request error, the configuration found in getIAMSetting is used instead of
                // the server map.
                mServerConfig.SetServerConfig(fecthedConfig);
                account.setConfig(mServerConfig);
                mailLogin(account);

            }

            @Override
            public void onResponse(Object response, int id) {

            }
        });
    }

    /**
     * Last step: logs the account in through the mail manager, whose callbacks go to loginSuccess
     * or loginFail.
     */
    private void mailLogin(Account account) {
        Log.i(TAG, ">>>> start auth with imap  " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));
        setdialodTitle(R.string.security_imap_auth);
        mMailManager.login(account, new MailManager.LoginProcessController() {
            @Override
            public void setImapSmtpSetting(MailAccount mailAccount) {
                // Server settings are fetched only when the account has no token or no config
                // attached.
                if (StringUtils.isEmpty(account.getToken()) || account.getConfig() == null) {
                    LoginHelper.fetchServerSetting(mailAccount);
                }
            }

            @Override
            public void onLoginSuccess(MailAccount account) {
                loginSuccess(account);
                // The retry counter is reset after loginSuccess has already finished the screen,
                // so a later login on this instance starts counting from 0.
                imapRetry = 0;
            }

            @Override
            public void onLoginFail(MailAccount account, String errorCode, String errorMsg) {
                loginFail(account, errorMsg);
            }
        });
    }

    /**
     * Records the email in the account data list, passes both the mail account and mAccount to
     * LoginHelper, then opens the main screen in add mode or normal mode and finishes.
     */
    private void loginSuccess(MailAccount account) {
        Log.i(TAG, ">>>> auth with imap success  " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));
        AccountManager.setDataList(LoginActivity.this, account.getEmail());
        LoginHelper.accountLoginSuccess(account, mAccount);
        if (isAddaccount) {
            MainActivity.actionMainforadd(this, true);
        } else {
            MainActivity.actionMain(this, true);
        }
        finish();
    }

    /**
     * Retries with mAccount until imapRetry reaches 3. The counter goes 0→1, 1→2 and 2→3 on three
     * failures, each followed by another attempt, so the fourth failure gives up. It then reloads
     * the sign-in page from serverURL, clears the global URLs and shows the error message.
     */
    private void loginFail(MailAccount mailAccount, String errorMsg) {
        if (imapRetry < 3) {
            imapRetry++;
            mailLogin(mAccount);
        } else {
            dialodDismiss();
            loadWebview(serverURL);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetAllBaseUrl();
                    ToastUtil.showToast(LoginActivity.this, errorMsg);
                }
            });

        }
    }


    /**
     * Nulls all five global base URLs together, so a later attempt cannot pick up URLs from a
     * server used earlier.
     */
    private void resetAllBaseUrl() {
        GlobalConstants.EMAIL_BASE_URL = null;
        GlobalConstants.DISK_BASE_URL = null;
        GlobalConstants.BASE_PUSH_URL = null;
        GlobalConstants.BASE_WEBDAV_URL = null;
        GlobalConstants.BASE_MFA_URL = null;
    }

    /**
     * Posts to the UI thread so any thread in the chain can call it; it does nothing while the
     * dialog is null.
     */
    private void setdialodTitle(int setContent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMaterialProgressDialog != null) {
                    mMaterialProgressDialog.setContent(setContent);
                }
            }
        });


    }

    /**
     * The isShowing check makes repeated calls harmless, since several steps show the dialog
     * without knowing whether it is already up.
     */
    private void dialodShow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMaterialProgressDialog != null && !mMaterialProgressDialog.isShowing()) {
                    mMaterialProgressDialog.show();
                }
            }
        });


    }

    /**
     * Like dialodShow, it is safe to call twice, and it can be called from bridge and network
     * threads.
     */
    private void dialodDismiss() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMaterialProgressDialog != null && mMaterialProgressDialog.isShowing()) {
                    mMaterialProgressDialog.dismiss();
                }
            }
        });
    }

    // Receives the IAM login result from the auth page's JavaScript
    public class IAMResult {

        /**
         * Called by page script through the "iamauth" bridge. Bridge methods run on a WebView
         * background thread, so UI work inside is posted with runOnUiThread.
         */
        @JavascriptInterface
        public void loginSuccessCallback(String iamAuthResult) {
            dialodDismiss();
            if (StringUtils.isNotBlank(iamAuthResult)) {
                Log.d(TAG, "examplecorp Login>>>> auth result received");
                Log.i(TAG, "examplecorp Login>>>> auth successful << " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));
                Map map = JSONUtils.parseKeyAndValueToMap(iamAuthResult);
                // The email is trimmed before any lookup. A result with no email key fails at this
                // cast-and-trim.
                final String mEmail = ((String) map.get("email")).trim();
                String devicekey = (String) map.get("devicekey");
                String real_name = (String) map.get("real_name");
                final String access_token = (String) map.get("access_token");
                final String node_id = (String) map.get("node_id");
                final String node_host = StringUtils.isNotBlank(((String) map.get("node_host"))) && ((String) map.get("node_host")).contains("http") ? (String) map.get("node_host") : "https://" + (String) map.get("node_host");
                mAccountManager = AccountManager.getInstance(getApplicationContext());
                listAccount = mAccountManager.getAllAccounts();
                for (int i = 0; i < listAccount.size(); i++) {
                    listEmail.add(listAccount.get(i).getEmail());
                }

                // A returning account clears the WebView cookies and, on the UI thread, replaces
                // its token, node fields, MFA flag and, when given, its device key. It then
                // becomes the default account and the main screen opens in add mode without the
                // info, server-map and mail-login steps.
                if (listEmail.contains(mEmail.toString())) {
                    CookieManager.getInstance().removeAllCookies(null);
                    CookieManager.getInstance().flush();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resetAllBaseUrl();
                            Account mReplaceAccount = mAccountManager.getAccountByEmail(mEmail);
                            mReplaceAccount.setToken(access_token);
                            mReplaceAccount.setNodeId(node_id);
                            mReplaceAccount.setNodeHost(node_host);
                            mReplaceAccount.setIsHavemfa(true);

                            if (StringUtils.isNotBlank(devicekey)) {
                                mReplaceAccount.setDeviceKey(devicekey);
                            }
                            mAccountManager.setDefaultAccount(mReplaceAccount);
                            MainActivity.actionMainforadd(LoginActivity.this, true);
                            finish();
                        }
                    });
                } else {
                    // Remember the server url for this mail domain
                    GMMKV.encode(mEmail.substring(mEmail.indexOf("@") + 1), serverURL);
                    mAccount = new Account(getBaseContext(), mEmail);
                    mAccount.setEmail(mEmail);
                    //设置用户昵称
                    if (StringUtils.isNotBlank(real_name)) {
                        mAccount.setNickName(real_name);
                    }
                    mAccount.setToken((String) map.get("access_token"));
                    mAccount.setNodeHost(node_host);
                    mAccount.setNodeId(node_id);
                    mAccount.setmServerUrl(serverURL);
                    mAccount.setIsHavemfa(true);

                    if (StringUtils.isNotBlank(devicekey)) {
                        mAccount.setDeviceKey(devicekey);
                    }

                    // Points the global email base URL at this account's server before the profile
                    // request starts the chain.
                    if (StringUtils.isNotBlank(node_host)) {
                        GlobalConstants.EMAIL_BASE_URL = mAccount.getmServerUrl();
                    }
                    getPersonalInfo(mAccount);
                    // Cookies are cleared after getPersonalInfo has queued its request, so the
                    // next web sign-in starts without this session's cookies.
                    CookieManager.getInstance().removeAllCookies(null);
                    CookieManager.getInstance().flush();

                }
            } else {
                // An empty or blank result from the page only shows the configuration toast; the
                // dialog was already dismissed at the top of this method.
                Log.i(TAG, "examplecorp Login>>>> auth have null callback result");
                ToastUtil.showToast(LoginActivity.this, getString(R.string.service_configuration));
            }

        }
    }

}
