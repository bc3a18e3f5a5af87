package net.cynefen.ares.framework.config;

import net.cynefen.ares.account.ServerConfig;

/**
 * A mail domain's server settings as MailConfigManager's settings file gives them: the web
 * server (serverUrl; a host without scheme in public configs) and, where known, IMAP, SMTP and
 * CalDAV, used when the server's own map can't be fetched.
 */
public class MailServerConfig {

    public String serverUrl;
    public ServerConfig.MailServer imap;
    public ServerConfig.MailServer smtp;
    public String caldav;
}
