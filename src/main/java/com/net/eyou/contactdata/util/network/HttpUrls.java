package com.net.eyou.contactdata.util.network;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.framework.constant.GlobalConstants;

/**
 * 接口访问地址
 *
 */
public class HttpUrls {
	/**
	 * Operation codes. Protocol also uses 10000 + code as the request id, so each code must stay
	 * unique.
	 */
	public static final int GET_AUTH_TOKEN = 0;
	public static final int GET_APP_SETTING = 1;
	public static final int GET_PERSONAL_INFO = 2;
	public static final int GET_USER_NIFO = 3;
	public static final int GET_DOMAIN_LIST = 4;
	public static final int GET_EIS_LIST = 5;
	public static final int GET_GROUP_LIST = 6;
	public static final int GET_USER_LIST = 7;
	public static final int GET_CONTACT_LIST = 8;
	public static final int GET_HEART_BEAT = 9;
	public static final int SEARCH_GROUP_LIST = 10;
	public static final int SEARCH_USER_LIST = 11;
	public static final int GET_STRUCT_LIST = 12;
	public static final int GET_SMTP_SAVE = 13;
	public static final int GET_CHECK_IN = 14;
	public static final int GET_MAILUSER_LIST = 15;
	public static final int GET_MAILUSER_INFO = 16;
	public static final int SEARCH_MAILUSER_LIST = 17;
	public static final int POST_ALLDOMAIN_LIST = 18;
	public static final int GET_SWINOLABGROUP_LIST = 19;
	public static final int GET_SENSITIVE_WORDS = 20;
	public static final int GET_ISSHOW_WATERMARK = 21;
	public static final int GET_ISSHOW_NOTICE = 22;

	/**
	 * The operation name becomes the value of q.
	 */
	private static final String command = "/plugin/user/jsonapi/?q=";


	public static String getRequestUrl(int operate, Account account) {
		StringBuilder url = new StringBuilder(getBaseUrl(account)).append(command);
		switch (operate) {
			case GET_AUTH_TOKEN:
				url.append("token");
				break;
			case GET_APP_SETTING:
				url.append("server_map");
				break;
			case GET_PERSONAL_INFO: // 获取个人信息
				url.append("me");
				break;
			case GET_USER_NIFO: // 获取用户详细资料
				url.append("get_user");
				break;
			case GET_DOMAIN_LIST: // 获取域名列表
				url.append("domain");
				break;
			case GET_EIS_LIST: // 获取主邮箱
				// GET_EIS_LIST, GET_GROUP_LIST and GET_SWINOLABGROUP_LIST share this endpoint.
				// They differ only in the params Protocol adds.
				url.append("group");
				break;
			case GET_GROUP_LIST: // 获取部门列表
				url.append("group");
				break;
			case GET_USER_LIST: // 获取用户列表
				url.append("user");
				break;
			case GET_CONTACT_LIST: // 获取联系人列表
				url.append("contacts");
				break;
			case GET_HEART_BEAT: // 获取心跳
				url.append("ping");
				break;
			case SEARCH_GROUP_LIST: // 检索部门
				url.append("search_group");
				break;
			case SEARCH_USER_LIST: // 检索用户
				url.append("search_user");
				break;
			case GET_STRUCT_LIST://获取组织结构列表
				url.append("struct");
				break;
			case GET_SMTP_SAVE: //获取服务器配置列表
				url.append("settings");
				break;
			case GET_CHECK_IN: //获取CHECK—IN
				url.append("check_in");
				break;
			case GET_MAILUSER_LIST: //获取邮件用户列表
				url.append("mlist");
				break;
			case GET_MAILUSER_INFO: //获取邮件用户列表詳細
				url.append("mlist_user");
				break;
			case SEARCH_MAILUSER_LIST: // 检索邮件用户列表
				url.append("search_mlist");
				break;
			case POST_ALLDOMAIN_LIST: // 获取全部域名列表
				url.append("domain_list");
				break;
			case GET_SWINOLABGROUP_LIST: // 获取部门列表
				url.append("group");
				break;
			case GET_SENSITIVE_WORDS: // 获取屏蔽词
				url.append("sensitive_word");
				break;
			case GET_ISSHOW_WATERMARK: // 获取水印
				url.append("watermark");
				break;
			case GET_ISSHOW_NOTICE: // 获取公告
				// The appended value carries a second query parameter, action.
				url.append("notice&action=update");
				break;
			default:
				break;
		}
		return url.toString();
	}

	/**
	 * An account's calls go to its own server. The first account with a server address fixes the
	 * cached base, which calls without one use. account may be null only once the cache is set.
	 */
	public static String getBaseUrl(Account account){
		if (GlobalConstants.EMAIL_BASE_URL==null){
			if (account.getmServerUrl()!=null){
				GlobalConstants.EMAIL_BASE_URL = account.getmServerUrl();
			}else {
				// Nothing is cached, so a later account's server URL is still read. URLs then
				// start with the path.
				return "";
			}
		}

		return account != null && account.getmServerUrl() != null ? account.getmServerUrl() : GlobalConstants.EMAIL_BASE_URL;
	}
}
