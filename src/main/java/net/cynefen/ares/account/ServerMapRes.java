/*
 * Holds the server map as the settings answer gives it; ServerConfig.SetServerConfig copies imap,
 * smtp, caldav and push_api out of it. mfalogin stays here as a raw fastjson2 array.
 */
package net.cynefen.ares.account;

import com.alibaba.fastjson2.JSONArray;

/**
 * The "server_map" object of the server's settings answer.
 */
public class ServerMapRes {

    /**
     * The same MailServer type as ServerConfig, so SetServerConfig shares these objects rather
     * than converting them.
     */
    private ServerConfig.MailServer imap;
    private ServerConfig.MailServer smtp;
    private String caldav;
    private String push_api;
    private JSONArray mfalogin;

    public ServerConfig.MailServer getImap() {
        return imap;
    }

    public void setImap(ServerConfig.MailServer imap) {
        this.imap = imap;
    }

    public ServerConfig.MailServer getSmtp() {
        return smtp;
    }

    public void setSmtp(ServerConfig.MailServer smtp) {
        this.smtp = smtp;
    }

    public String getCaldav() {
        return caldav;
    }

    public void setCaldav(String caldav) {
        this.caldav = caldav;
    }

    /**
     * ServerConfig keeps this value as pushApi.
     */
    public String getPush_api() {
        return push_api;
    }

    public void setPush_api(String push_api) {
        this.push_api = push_api;
    }

    public JSONArray getMfalogin() {
        return mfalogin;
    }

    public void setMfalogin(JSONArray mfalogin) {
        this.mfalogin = mfalogin;
    }
}
