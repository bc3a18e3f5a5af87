package net.cynefen.ecloud.http;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.constant.GlobalConstants;

/**
 * Addresses of the cloud disk API, by DiscProtocol's interface number. The disk is served by the
 * account's server.
 */
public class HttpUrls {

	/**
	 * Paths by interface number: 1 sign-in, 2 disk token, 3 folder listing, 4 path, 5 file and
	 * 8 folder information (told apart by "filter"), 6 name check, 7 search, 9 new folder,
	 * 10 new file, 11 upload address, 12 new share, 13 download address, 14 last share. The
	 * caller's path argument (a file or folder id) follows the path.
	 */
	private static final String[] PATHS = {null, "/disk/auth", "/disk/token", "/disk/list/", "/disk/file/",
			"/disk/file/", "/disk/name/", "/disk/search", "/disk/file/", "/disk/file/", "/disk/file/",
			"/disk/file/", "/disk/share/", "/disk/download/", "/disk/share/"};

	/**
	 * The base is taken from the default account the first time and kept until sign-out clears
	 * it; "" when there is no account.
	 */
	public static String getBaseUrl() {
		if (GlobalConstants.DISK_BASE_URL == null) {
			Account account = AccountManager.getInstance(MailChatApplication.getContext()).getDefaultAccount();
			if (account != null && account.getmServerUrl() != null) {
				GlobalConstants.DISK_BASE_URL = account.getmServerUrl();
			} else {
				GlobalConstants.DISK_BASE_URL = "";
			}
		}
		return GlobalConstants.DISK_BASE_URL;
	}

	public static String getRequestUrl(int number, String path, String baseUrl) {
		return baseUrl + PATHS[number] + path;
	}

	public static String getDefaultRequestUrl(int number, String path) {
		return getRequestUrl(number, path, getBaseUrl());
	}
}
