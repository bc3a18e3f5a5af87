package net.cynefen.ares.account;

import com.alibaba.fastjson2.JSON;

import net.cynefen.ares.framework.config.MailServerConfig;

/**
 * The server map of the signed-in server: IMAP, SMTP, CalDAV and push addresses. toString gives
 * the JSON that Account stores and parses back.
 */
public class ServerConfig {

    /**
     * A mail server; ssl is 0 for none, 1 for STARTTLS, 2 for SSL/TLS.
     */
    public static class MailServer {
        public String host;
        public int port;
        public int ssl;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public int getSsl() {
            return ssl;
        }

        public void setSsl(int ssl) {
            this.ssl = ssl;
        }
    }

    private static ServerConfig instance;

    private MailServer imap;
    private MailServer smtp;
    private String caldav;
    private String pushApi;

    public static synchronized ServerConfig getInstance() {
        if (instance == null) {
            instance = new ServerConfig();
        }
        return instance;
    }

    public void SetServerConfig(ServerMapRes serverMapRes) {
        imap = serverMapRes.getImap();
        smtp = serverMapRes.getSmtp();
        caldav = serverMapRes.getCaldav();
        pushApi = serverMapRes.getPush_api();
    }

    /**
     * Takes a domain's built-in settings; a null config leaves the current map as it is.
     */
    public void SetServerConfig(MailServerConfig mailServerConfig) {
        if (mailServerConfig == null) {
            return;
        }
        imap = mailServerConfig.imap;
        smtp = mailServerConfig.smtp;
        caldav = mailServerConfig.caldav;
    }

    /**
     * Parses stored JSON; null or unreadable JSON gives an empty config.
     */
    public static ServerConfig convertJsonToEntity(String json) {
        ServerConfig config = null;
        try {
            config = json == null ? null : JSON.parseObject(json, ServerConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config == null ? new ServerConfig() : config;
    }

    public MailServer getImap() {
        return imap;
    }

    public void setImap(MailServer imap) {
        this.imap = imap;
    }

    public MailServer getSmtp() {
        return smtp;
    }

    public void setSmtp(MailServer smtp) {
        this.smtp = smtp;
    }

    public String getCaldav() {
        return caldav;
    }

    public void setCaldav(String caldav) {
        this.caldav = caldav;
    }

    public String getPushApi() {
        return pushApi;
    }

    public void setPushApi(String pushApi) {
        this.pushApi = pushApi;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
