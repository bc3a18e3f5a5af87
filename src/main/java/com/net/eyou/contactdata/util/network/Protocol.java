/*
 * Singleton client for the contact directory server, with two request styles. The contacts,
 * check35 and sendInvitationEmail methods post device credentials plus their own fields to fixed
 * URLs, block until the reply arrives and return the parsed JSON, or null on any failure. Most
 * other public methods pick an operation code from HttpUrls, build auth headers with requestHeader
 * or the base headers, and hand off to requestDataFromServer. That method adds paging defaults,
 * picks GET or POST, resolves the URL through HttpUrls.getRequestUrl for the account's server and
 * delivers the result to the callback.
 */
package com.net.eyou.contactdata.util.network;

import static com.net.eyou.contactdata.util.network.HttpUrls.*;

import android.content.Context;

import com.tencent.mars.xlog.Log;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.framework.http.BasicProtocol;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ares.framework.preferences.GlobalPreferences;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 网络传输协议
 * 
 * 
 */
public class Protocol extends BasicProtocol {

	/**
	 * Public and not final, but the URLs below are built from it once, when the class loads, so
	 * changing it later does not move them.
	 */
	public static String BASE_URL = "https://mail.vendor.example";

	/**
	 * FETCH_EIS_URL and CHECK_35_URL resolve to the same path.
	 */
	public static String FETCH_EIS_URL = BASE_URL + "/plugin/user/group/";
	private static String CONTACTS_URL = BASE_URL + "/user/contacts";
	private static String CHECK_35_URL = BASE_URL + "/plugin/user/group/";
	private static String SEND_INVITATION_EMAIL = BASE_URL + "/chat/invite";

	/**
	 * Lazily creates one shared instance under the class lock; the instance keeps the context from
	 * the first call, and contexts passed later are ignored.
	 */
	public static synchronized Protocol getInstance(Context context) {
		if (instance == null)
			instance = new Protocol(context);
		return instance;
	}

	private static Protocol instance;

	Context context;

	private Protocol(Context context) {
		this.context = context;
	}


	/**
	 * Starts each synchronous post with the device id under d and the device password under p; a
	 * new map per call lets each caller add its own fields.
	 */
	private HashMap<String, String> prepareParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", GlobalPreferences.getUserDevice());
		params.put("p", GlobalPreferences.getUserDevicePwd());
		return params;
	}

	public JSONObject contacts(String email, List<String> contacts) {
		JSONObject res = null;
		// The contacts list is turned into JSON and sent as a string under data.
		String contactsParam = JsonCreater.createSyncContactsParam(contacts).toString();
		HashMap<String, String> params = prepareParams();
		params.put("data", contactsParam);
		try {
			PostFormBuilder post = OkHttpUtils.post();
			// execute() runs the request on the calling thread, so callers must be off the main
			// thread; a null body, an I/O error or a non-JSON reply is caught and yields null.
			Response response = post.url(CONTACTS_URL).params(params).build().execute();
			byte[] bytes = response.body().bytes();
			String json = new String(bytes, "utf-8");
			res = new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public void request() {
		String url = "http://publicobject.com/helloworld.txt";
		Request request = new Request.Builder().url(url).build();
	}
	
	/**
	 * 检验是否是35域
	 * @param domain
	 * @return
	 */
	public JSONObject check35(String domain) {
		JSONObject res = null;
		HashMap<String, String> params = prepareParams();
		// The domain goes under the email key; the reply is handled the same way as in contacts.
		params.put("email", domain);
		try {
			PostFormBuilder post = OkHttpUtils.post();
			Response response = post.url(CHECK_35_URL).params(params).build().execute();
			byte[] bytes = response.body().bytes();
			String json = new String(bytes, "utf-8");
			res = new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	
	public JSONObject sendInvitationEmail(String email, String invites, String lang) {
		JSONObject res = null;
		HashMap<String, String> params = prepareParams();
		// Sender under e, with invites and lang passed through unchanged.
		params.put("e", email);
		params.put("invites", invites);
		params.put("lang", lang);
		try {
			PostFormBuilder post = OkHttpUtils.post();
			Response response = post.url(SEND_INVITATION_EMAIL).params(params).build().execute();
			byte[] bytes = response.body().bytes();
			String json = new String(bytes, "utf-8");
			res = new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 获取token
	 * @param callBack
	 */
	public void requestToken(Account account,VmailCallBack callBack){
		// The credentials go in the form body. GET_AUTH_TOKEN makes requestDataFromServer use
		// POST.
		HashMap<String, String> params =  new HashMap<>();
		params.put("grant_type", "password");
		params.put("client", "vmail");
		params.put("username", account.getEmail());
		params.put("password", account.getPassword());
		// Passing the account points the URL at its own server; the empty header map adds no
		// Authorization header.
		requestDataFromServer(account,new HashMap<String, String>(),GET_AUTH_TOKEN,params,callBack);
	}

	/**
	 * 换认证获取token
	 * @param callBack
	 * @param psw
	 */
	public void requestTokenforpassword(String account,String psw,VmailCallBack callBack){
		HashMap<String, String> params =  new HashMap<>();
		params.put("grant_type", "password");
		params.put("client", "vmail");
		params.put("username", account);
		params.put("password", psw);
		// With a null account the URL comes from the base cached by an earlier call, so
		// getBaseUrl's cache must already be set.
		requestDataFromServer(null,null,GET_AUTH_TOKEN,params,callBack);
	}

	/**
	 * 延长token使用期
	 * @param callBack
	 */
	public void extendToken(Account account,ContactCallBack callBack){
		// Sends a GET to the ping operation with the account's auth header. When a ContactCallBack
		// is passed, overload resolution picks this more specific version; both bodies are the
		// same.
		requestDataFromServer(account,requestHeader(account,context),GET_HEART_BEAT,null,callBack);
	}

	/**
	 * 延长token使用期
	 * @param callBack
	 */
	public void extendToken(Account account,VmailCallBack callBack){
		requestDataFromServer(account,requestHeader(account,context),GET_HEART_BEAT,null,callBack);
	}

	public void extendTokenByUrl(String url,Account account,VmailCallBack callBack){
		// Pings the given server URL directly, without HttpUrls, so the cached base URL plays no
		// part.
		Map<String, String> headers = getBaseHeaders(context);
		Map<String,String> payload = new HashMap<>();
		// MFA accounts send the base headers plus a Bearer JWT over the access token, as
		// requestHeader does; others go through asynchronousRequestByType with the raw token.
		if(account.getIsHavemfa()){
			payload.put("access_token", account.getToken());
			headers.put("Authorization", getBearerJWT(payload, account.getDeviceKey()));
			Log.d("url",url+ "/plugin/user/jsonapi/?q=ping");
			asynchronousRequestByHeaders(GET, headers, url + "/plugin/user/jsonapi/?q=ping", 10000, new HashMap<String,String>(), callBack);
		}else {
			Log.d("url",url+ "/plugin/user/jsonapi/?q=ping");
			asynchronousRequestByType(GET, account.getToken(), url + "/plugin/user/jsonapi/?q=ping", 10000, new HashMap<String,String>(), callBack);
		}
	}

	public void getCheckin(Account account,VmailCallBack callBack){
		requestDataFromServer(account,requestHeader(account,context),GET_CHECK_IN,null,callBack);
	}

	public void getAppSetting(Account account,VmailCallBack vmailCallBack){
		requestDataFromServer(account,requestHeader(account,context),GET_APP_SETTING,null,vmailCallBack);
	}
	public void getAppSettingNotToken(VmailCallBack vmailCallBack){
		// No account and only the base headers, so no Authorization header is sent and the URL
		// relies on the cached base.
		requestDataFromServer(null,getBaseHeaders(context),GET_APP_SETTING,null,vmailCallBack);
	}
	/**
	 * 获取域名列表
	 * @param account
	 * @param callBack
	 */
	public void getDomainList(Account account,ContactCallBack callBack){
		requestDataFromServer(account,requestHeader(account,context),GET_DOMAIN_LIST,null,callBack);
	}

	/**
	 * 获取屏蔽词请求
	 * @param account
	 * @param callBack
	 */
	public void getSensitiveWords(Account account,ContactCallBack callBack){
		requestDataFromServer(account,requestHeader(account,context),GET_SENSITIVE_WORDS,null,callBack);
	}

	public void getEisList(Account account, String domain, ContactCallBack callBack){
		Map<String, String> params = new HashMap<>();
		params.put("domain",domain);
		requestDataFromServer(account,requestHeader(account,context),GET_EIS_LIST,params,callBack);
	}

	public void getGroupList(Account account, String group, ContactCallBack callBack){
		Map<String, String> params = new HashMap<>();
		params.put("pid",group);
		requestDataFromServer(account,requestHeader(account,context),GET_GROUP_LIST,params,callBack);
	}

	public void getsinolabGroupList(Account account, ContactCallBack callBack){
		Map<String, String> params = new HashMap<>();
		// Fixed parent id -2; requestDataFromServer adds limit 5000.
		params.put("pid","-2");
		requestDataFromServer(account,requestHeader(account,context),GET_SWINOLABGROUP_LIST,params,callBack);
	}

	public void getUserList(Account account, String pid, ContactCallBack callBack){
		Map<String, String> params = new HashMap<>();
		params.put("pid",pid);
		requestDataFromServer(account,requestHeader(account,context),GET_USER_LIST,params,callBack);
	}

	public void getSelfInfo(Account account, VmailCallBack callBack){
		requestDataFromServer(account,requestHeader(account,context),GET_PERSONAL_INFO,null,callBack);
	}

	public void getUserInfo(Account account, String uerId, ContactCallBack callBack){
		Map<String, String> params = new HashMap<>();
		params.put("email",uerId);
		requestDataFromServer(account,requestHeader(account,context),GET_USER_NIFO,params,callBack);
	}

	public void getContactData(Account account, ContactCallBack callBack){
		requestDataFromServer(account,requestHeader(account,context),GET_CONTACT_LIST,null,callBack);
	}

	public void searchGroupLIst(Account account, String keyWorld, ContactCallBack callBack){
		Map<String, String> params = new HashMap<>();
		params.put("keyword",keyWorld);
		requestDataFromServer(account,requestHeader(account,context),SEARCH_GROUP_LIST,params,callBack);
	}

	/**
	 * 检索邮箱
	 */
	public void searchUserLIst(Account account, String keyWorld, int pid, ContactCallBack callBack){
		Map<String, String> params = new HashMap<>();
		params.put("keyword",keyWorld);
		// Mode 1 limits the search to the account's own domain, mode 2 sends pid -1, and any other
		// value sends only the keyword.
		switch (pid){
			case 1:
				params.put("domain",account.getEmail().split("@")[1]);
				break;
			case 2:
				params.put("pid","-1");
				break;
		}
		requestDataFromServer(account,requestHeader(account,context),SEARCH_USER_LIST,params,callBack);
	}

	/**
	 * 检索邮件用户群
	 * @param account
	 * @param keyWorld
	 * @param callBack
	 */
	public void searchmList(Account account, String keyWorld, ContactCallBack callBack){
		Map<String, String> params = new HashMap<>();
		params.put("keyword",keyWorld);
		requestDataFromServer(account,requestHeader(account,context),SEARCH_MAILUSER_LIST,params,callBack);
	}

	public void getSmtpsave(Account account, ContactCallBack callBack){
		Map<String, String> headers = requestHeader(account,context);
		Map<String,String> params = new HashMap<>();
		// Asks the settings operation for the smtp module's get action.
		params.put("module","smtp");
		params.put("action","get");
		requestDataFromServer(account,headers,GET_SMTP_SAVE,params,callBack);
	}

	public void getMailUserList(Account account, ContactCallBack callBack){
		// An empty map here behaves like null: requestDataFromServer fills in limit 1000 and
		// offset 0.
		requestDataFromServer(account,requestHeader(account,context),GET_MAILUSER_LIST,new HashMap<>(),callBack);
	}

	public void getMailUserListinfo(Account account,String email,ContactCallBack callBack){
		Map<String, String> headers = requestHeader(account,context);
		Map<String,String> params = new HashMap<>();
		// The email argument is sent as group_id.
		params.put("group_id",email);
		requestDataFromServer(account,headers,GET_MAILUSER_INFO,params,callBack);
	}

	public void getStructLIst(Account account, ContactCallBack callBack){
		requestDataFromServer(account,requestHeader(account,context),GET_STRUCT_LIST,null,callBack);
	}

	public void getAllDomainLIst(Account account, ContactCallBack callBack){
		requestDataFromServer(account,requestHeader(account,context),POST_ALLDOMAIN_LIST,null,callBack);
	}

	/**
	 * 水印
	 * @param account
	 * @param UUID
	 * @param callBack
	 */
	public void getShowWatermark(Account account,String UUID,VmailCallBack callBack){
		Map<String, String> headers = requestHeader(account,context);
		Map<String,String> params = new HashMap<>();
		// The UUID is sent under d, the same key prepareParams uses for the device id.
		params.put("d",UUID);
		requestDataFromServer(account,headers,GET_ISSHOW_WATERMARK,params,callBack);
	}

	/**
	 *获取公告
	 * @param account
	 * @param callBack
	 */
	public void getShowNotice(Account account,ContactCallBack callBack){
		requestDataFromServer(account,requestHeader(account,context),GET_ISSHOW_NOTICE,null,callBack);
	}

	/**
	 * Builds the auth headers for one account; the account must not be null.
	 */
	protected Map<String, String> requestHeader(Account account,Context context){
		Map<String, String> headers;
		// MFA accounts get the base headers plus a Bearer JWT that getBearerJWT builds from the
		// access token and the device key.
		if (account.getIsHavemfa()) {
			Map<String,String> payload = new HashMap<>();
			payload.put("access_token", account.getToken());
			headers = getBaseHeaders(context);
			headers.put("Authorization", getBearerJWT(payload, account.getDeviceKey()));
		}else {
			// Other accounts get only the oauth header, without base headers; for the token abc it
			// reads oauth oauth_token="abc".
			headers = new HashMap<>();
			headers.put("Authorization", "oauth oauth_token=" + "\"" + account.getToken() + "\"");
		}

		return headers;
	}

	/**
	 * A caller's non-null params map is changed in place by the defaults below. Type is POST only for
	 * GET_AUTH_TOKEN and POST_ALLDOMAIN_LIST.
	 */
	public void requestDataFromServer(Account account,Map<String,String> headers, final int operate, Map<String,String> params, VmailCallBack callBack){
		Map<String,String> param;
		// A null params map is replaced with a fresh one so the defaults below can always be
		// added.
		if (params == null) {
			param = new HashMap<>();
		}else {
			param = params;
		}
		int type = GET;
		switch (operate){
			case GET_AUTH_TOKEN:
				type = POST;
				break;
			case GET_DOMAIN_LIST://获取域名列表
				param.put("limit", "1000");
				param.put("offset", "0");
				break;
			case GET_EIS_LIST://获取邮件信息列表
				// pid is forced to 0 whatever the caller passed.
				param.put("pid", "0");
				param.put("limit","1000");
				param.put("offset","0");
				// These puts replace the two above, so the request carries limit 5000 and offset
				// 0.
				param.put("limit","5000");
				param.put("offset","0");
				break;
			case GET_GROUP_LIST:
				// Paging is added beside the caller's fields; any limit or offset the caller set
				// is overwritten.
				param.put("limit", "1000");
				param.put("offset", "0");
				break;
			case POST_ALLDOMAIN_LIST:
				type = POST;
				break;
			case GET_USER_LIST:
				param.put("limit", "1000");
				param.put("offset", "0");
				break;
			case GET_MAILUSER_LIST:
				param.put("limit", "1000");
				param.put("offset", "0");
				break;
			case GET_MAILUSER_INFO:
				param.put("limit", "1000");
				param.put("offset", "0");
				break;
			case GET_SWINOLABGROUP_LIST:
				param.put("limit", "5000");
				param.put("offset", "0");
				break;
		}

		try {
			// The request id is 10000 + operate; for example, GET_USER_LIST (7) gives 10007. An
			// exception thrown here is logged and passed to callBack's onError.
			asynchronousRequestByHeaders(type, headers, HttpUrls.getRequestUrl(operate,account),  10000 + operate, param, callBack);
		} catch (Exception e) {
			Log.e("asynchronousRequestByHeaders",e.getLocalizedMessage());
			e.printStackTrace();
			// The callback gets a null Call with the same id the request would have used, so
			// onError overrides must cope with a null call.
			callBack.onError(null, e, 10000 + operate);
		}
	}

}
