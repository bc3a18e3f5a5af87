package net.cynefen.ares.framework;

import android.content.Context;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.DefaultLogger;
import com.pelvora.push.sdk.VPush;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.TreeSet;

import net.cynefen.ares.account.CleanAccountData;
import net.cynefen.ares.app.BuildConfig;
import net.cynefen.ares.framework.log.XlogApi;
import net.cynefen.ares.framework.preferences.GlobalPreferences;
import net.cynefen.ui.activity.LoginActivity;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The app's Application: sets up, before anything reads them, the key-value store, the global
 * settings, the log, the account cleanup and the router.
 */
public class MailChatApplication extends VmailApplication {

    private static final String TAG = "MailChatApplication";

    /**
     * Crypt key of the global MMKV store and password of the account database.
     */
    public static String NEWMMKVCRYPTKEY = "vmail_global_store";

    private static final String ROUTES_PACKAGE = "com/alibaba/android/arouter/routes";

    private volatile boolean initedComplete;

    public static MailChatApplication getInstance() {
        return (MailChatApplication) sInstance;
    }

    public static Context getContext() {
        return sInstance.getApplicationContext();
    }

    @Override
    public boolean initedComplete() {
        return initedComplete;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MMKV.initialize(this);
        SQLiteDatabase.loadLibs(this);
        GlobalPreferences.init(this);
        XlogApi.startXlog(this, BuildConfig.LOG_DEBUG);
        CleanAccountData.getInstance().init(this);
        initARouter();
        LoginActivity.ManufacturerCustomizedInitialization(this);
        VPush.initPushClient(this);
        initedComplete = true;
    }

    /**
     * ARouter finds its route tables by scanning the apk's dex files, which a JVM host doesn't
     * have. The generated tables (roots, provider and interceptor groups of every module, the
     * api's own included) are therefore found (the api's by name, the app's in its class folder) and registered the way the
     * arouter-register plugin's injected code does, before init.
     */
    private void initARouter() {
        ARouter.logger = new DefaultLogger();
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String className : findRouteTables()) {
                register.invoke(null, className);
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "registering ARouter route tables failed", e);
        }
        ARouter.init(this);
    }

    /**
     * The api's own tables (its jar lists no folders, so it can't be searched) and the tables
     * the route compiler wrote into class folders on the class path.
     */
    private TreeSet<String> findRouteTables() throws Exception {
        TreeSet<String> classNames = new TreeSet<>();
        classNames.add("com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi");
        classNames.add("com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi");
        Enumeration<URL> folders = getClassLoader().getResources(ROUTES_PACKAGE);
        while (folders.hasMoreElements()) {
            URL folder = folders.nextElement();
            if ("file".equals(folder.getProtocol())) {
                String[] files = new File(URLDecoder.decode(folder.getPath(), "UTF-8")).list();
                if (files != null) {
                    for (String file : files) {
                        addRouteTable(classNames, ROUTES_PACKAGE + "/" + file);
                    }
                }
            }
        }
        return classNames;
    }

    private static void addRouteTable(TreeSet<String> classNames, String path) {
        String prefix = ROUTES_PACKAGE + "/ARouter$$";
        if (path.startsWith(prefix) && path.endsWith(".class")
                && (path.startsWith(prefix + "Root$$") || path.startsWith(prefix + "Providers$$")
                || path.startsWith(prefix + "Interceptors$$"))) {
            classNames.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
        }
    }
}
