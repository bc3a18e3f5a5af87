package net.cynefen.ares.framework.config;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.io.File;
import java.io.InputStream;

import net.cynefen.ares.framework.VmailApplication;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * The build's feature switches and the built-in server settings by mail domain, read from the
 * settings file mail_config.json in the app's assets:
 * {"showIM", "doMainStorage", "showWaterMark", "support100": booleans, "tipUrl": the privacy page,
 * "default" / "lan" / "pub": {domain: MailServerConfig}}. Without the file every switch is off
 * and no domain has settings.
 */
public class MailConfigManager {

    private static final String CONFIG_FILE = "mail_config.json";
    private static final String LOCAL_CONFIG_PROPERTY = "mail.config.file";
    private static MailConfigManager instance;
    private final JSONObject config;

    public static synchronized MailConfigManager getInstance() {
        if (instance == null) {
            instance = new MailConfigManager();
        }
        return instance;
    }

    private MailConfigManager() {
        JSONObject loaded = null;
        try (InputStream in = VmailApplication.getInstance().getAssets().open(CONFIG_FILE)) {
            loaded = JSON.parseObject(IOUtils.toString(in, "UTF-8"));
        } catch (Exception e) {
            android.util.Log.w("MailConfigManager", "no " + CONFIG_FILE + ": " + e);
        }
        config = loaded == null ? new JSONObject() : loaded;
    }

    public boolean showIM() {
        return config.getBooleanValue("showIM");
    }

    /**
     * Whether device keys are stored per node or domain rather than once for the app.
     */
    public boolean doMainStorage() {
        return config.getBooleanValue("doMainStorage");
    }

    public boolean isShowWaterMark() {
        return config.getBooleanValue("showWaterMark");
    }

    public boolean isSupport100() {
        return config.getBooleanValue("support100");
    }

    public String getTipUrl() {
        return config.getString("tipUrl");
    }

    /**
     * A server section ("default", "lan" or "pub"): from the local settings file named by the
     * system property mail.config.file (same format; written on this machine, e.g. by the start
     * command or a test for its local servers) where it has that section, else from the bundled
     * file. The local file is read on each lookup.
     */
    private JSONObject section(String name) {
        JSONObject section = null;
        String localFile = System.getProperty(LOCAL_CONFIG_PROPERTY);
        if (localFile != null) {
            try {
                section = JSON.parseObject(FileUtils.readFileToString(new File(localFile), "UTF-8")).getJSONObject(name);
            } catch (Exception e) {
                android.util.Log.w("MailConfigManager", "unreadable " + localFile + ": " + e);
            }
        }
        if (section == null) {
            section = config.getJSONObject(name);
        }
        return section == null ? new JSONObject() : section;
    }

    public boolean havedefultConfig(String domain) {
        return section("default").containsKey(domain);
    }

    public MailServerConfig loadMailDefaultConfig(String domain) {
        return section("default").getObject(domain, MailServerConfig.class);
    }

    public boolean haveLanConfig(String domain) {
        return section("lan").containsKey(domain);
    }

    public MailServerConfig loadMailConfig(String domain) {
        return section("lan").getObject(domain, MailServerConfig.class);
    }

    public boolean havePubConfig(String domain) {
        return section("pub").containsKey(domain);
    }

    public MailServerConfig reloadMailConfig(String domain) {
        return section("pub").getObject(domain, MailServerConfig.class);
    }
}
