package net.cynefen.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson2.JSONObject;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.pelvora.push.sdk.VPush;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import io.moquette.broker.Server;

import net.cynefen.ares.app.R;
import net.cynefen.ares.framework.constant.GlobalConstants;
import net.cynefen.stubs.server.ApiStandIn;
import net.cynefen.stubs.server.StandInData;
import net.cynefen.ui.activity.LoginActivity;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts what the sign-in needs on localhost (GreenMail for IMAP/SMTP, the stand-in of the
 * product's server with its API and IAM sign-in pages), points the built-in domain's settings at them (the local settings file named by the
 * mail.config.file property) and does the sign-in page's part, which Robolectric's WebView can't
 * run: it posts the user's credentials to the IAM stand-in and hands the result to the
 * "iamauth" bridge object that LoginActivity added. For tests and the start command.
 */
public class SignInDriver {

    public static final String BUILT_IN_DOMAIN = "sinolab.com";
    public static final String EMAIL = "ada@sinolab.com";
    public static final String PASSWORD = "analytical";

    public final StandInData data = new StandInData();
    public GreenMail greenMail;
    public ApiStandIn api;
    private Server broker;
    private int brokerPort;
    private File settings;

    public SignInDriver start() throws Exception {
        resetSingletons();
        greenMail = new GreenMail(new ServerSetup[]{new ServerSetup(freePort(), "127.0.0.1", "imap"),
                new ServerSetup(freePort(), "127.0.0.1", "smtp")});
        greenMail.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        greenMail.start();
        StandInData.Domain domain = data.addDomain(BUILT_IN_DOMAIN, "127.0.0.1", greenMail.getImap().getPort(),
                "127.0.0.1", greenMail.getSmtp().getPort());
        domain.mailLists.put("all@" + BUILT_IN_DOMAIN, java.util.Arrays.asList(EMAIL));
        data.addUser(EMAIL, PASSWORD, "Ada Lovelace");
        api = new ApiStandIn(data);
        api.start();

        JSONObject server = JSONObject.of("serverUrl", api.url(),
                "imap", JSONObject.of("host", domain.imapHost, "port", domain.imapPort, "ssl", 0),
                "smtp", JSONObject.of("host", domain.smtpHost, "port", domain.smtpPort, "ssl", 0));
        settings = File.createTempFile("mail_config", ".json");
        Files.write(settings.toPath(), JSONObject.of("default", JSONObject.of(BUILT_IN_DOMAIN, server))
                .toJSONString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("mail.config.file", settings.getAbsolutePath());
        return this;
    }

    /**
     * The push server's MQTT broker (Moquette, in-process on a free localhost port) and push as the
     * app's start runs it: Robolectric starts the application (MailChatApplication.onCreate, which
     * starts push) before a test can start the servers, so the manifest's push settings are pointed
     * at the stand-in and the broker and push is started again the way onCreate does.
     */
    public SignInDriver startPush() throws Exception {
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        brokerPort = freePort();
        config.setProperty("port", String.valueOf(brokerPort));
        config.setProperty("persistence_enabled", "false");
        broker = new Server();
        broker.startServer(config);
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        metaData.putString("VPUSH_SERVER_HOST", api.url() + "/push/");
        metaData.putString("VPUSH_MQTT_HOST", brokerUri());
        VPush.initPushClient(app);
        return this;
    }

    public String brokerUri() {
        return "tcp://127.0.0.1:" + brokerPort;
    }

    public void stop() {
        if (broker != null) {
            broker.stopServer();
        }
        System.clearProperty("mail.config.file");
        settings.delete();
        api.stop();
        greenMail.stop();
        // the app's HTTP calls still running fail fast now; none of them reaches the next test's servers
        okhttp3.Dispatcher dispatcher = com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        try {
            for (int i = 0; i < 100 && dispatcher.runningCallsCount() > 0; i++) {
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The page's part of the sign-in: the IAM sign-in's result for these credentials (with the
     * page's device_id), handed to the bridge of the activity's web view only when signed in (a
     * refusal's error stays on the page); returns that result or the error.
     */
    public String signIn(LoginActivity activity, String email, String password) throws Exception {
        WebView webView = activity.findViewById(R.id.mWebView_Auth);
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        URL page = new URL(shadowOf(webView).getLastLoadedUrl());
        Request request = new Request.Builder().url(new URL(page, "/api/iam/sso?" + page.getQuery()))
                .post(new FormBody.Builder().add("email", email).add("password", password).build()).build();
        String result;
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            result = response.body().string();
            if (!response.isSuccessful()) {
                return result;
            }
        }
        LoginActivity.IAMResult bridge = (LoginActivity.IAMResult) shadowOf(webView).getJavascriptInterface("iamauth");
        bridge.loginSuccessCallback(result);
        return result;
    }

    /**
     * Runs the main looper (where the app's HTTP callbacks land) until the condition holds, for at
     * most 20 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Saves what the activity shows as a PNG (needs @GraphicsMode(NATIVE)).
     */
    public static File screenshot(Activity activity, File file) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Process-wide state of a previous run in this JVM (singletons holding an earlier
     * application's files, the cached base URLs) starts afresh.
     */
    private static void resetSingletons() throws Exception {
        String[][] singletons = {{"net.cynefen.ares.account.AccountManager", "instance"},
                {"net.cynefen.ares.account.DBHelper", "instance"},
                {"com.net.eyou.contactdata.util.network.Protocol", "instance"},
                {"net.cynefen.ares.account.ServerConfig", "instance"},
                {"net.cynefen.ares.mail.MailManager", "sInstance"}, {"net.cynefen.ares.mail.db.MailDbApi", "sInstance"},
                {"net.cynefen.ares.mail.api.K9Api", "sInstance"}, {"net.cynefen.ares.mail.api.MaApi", "sInstance"},
                {"net.cynefen.ares.framework.db.StorageManager", "sInstance"},
                {"net.cynefen.ares.framework.contact.BaseContactManager", "sInstance"},
                {"net.cynefen.ares.account.contact.LocalContactManager", "instance"},
                {"com.galvario.vmail.discuss.db.base.DbManager", "instance"}};
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // ARouter initialises once per process and keeps the first application it was given
        Field routerContext = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        routerContext.setAccessible(true);
        routerContext.set(null, RuntimeEnvironment.getApplication());
        GlobalConstants.EMAIL_BASE_URL = null;
        GlobalConstants.DISK_BASE_URL = null;
        GlobalConstants.BASE_PUSH_URL = null;
        GlobalConstants.BASE_WEBDAV_URL = null;
        GlobalConstants.BASE_MFA_URL = null;
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
