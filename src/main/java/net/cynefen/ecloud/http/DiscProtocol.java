package net.cynefen.ecloud.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.framework.http.BasicProtocol;
import net.cynefen.ares.framework.http.VmailCallBack;

/**
 * Singleton client for the cloud disk API. Each public method fills a parameter map and passes an
 * interface number to requestDataFromServer, which picks the HTTP method and URL from that number.
 */
public class DiscProtocol  extends BasicProtocol {
	public static DiscProtocol instance;
	static public synchronized DiscProtocol getInstance() {
		if (instance == null) {
			instance = new DiscProtocol();
		}
		return instance;
	}

	/**
	 * Accounts with MFA send the token wrapped by getBearerJWT with the device key, added to the
	 * base headers. Other accounts send only an OAuth header built from the raw token.
	 */
	@Override
	protected Map<String, String> requestHeader(Account account, Context context) {
		Map<String, String> map;
		if (account.getIsHavemfa()) {
			Map<String, String> mapInfo = new HashMap<String, String>();
			mapInfo.put("access_token", account.getToken());
			map = getBaseHeaders(context);
			map.put("Authorization", getBearerJWT(mapInfo, account.getDeviceKey()));
		} else {
			map = new HashMap<String, String>();
			map.put("Authorization", "oauth oauth_token=\"" + account.getToken() + "\"");
		}
		return map;
	}


	// 账号认证登录
	public void userAuth(Account account, VmailCallBack vmailCallBack) {
		Map<String, String> param = new HashMap<>();
		param.put("grant_type", "password");
		param.put("client", "vmail");
		param.put("username", account.getEmail());
		param.put("password", account.getPassword());
		requestDataFromServer(null, 1, "", param, vmailCallBack);
	}

	/** 获取token
	 * @param account
	 */
	public void getToken(Account account,Context context, VmailCallBack mars) {
		// This call does not go through requestDataFromServer; it sends directly with POST and
		// request code 10001.
		asynchronousRequestByHeaders(POST, requestHeader(account,context), HttpUrls.getRequestUrl(2, "", HttpUrls.getBaseUrl()), 10001, new HashMap<String, String>(),mars);
	}

	//获取auth根目录
	public void getFilelist(String token,String obj, String Rnd, VmailCallBack vmailCallBack) {
		Map<String, String> param = new HashMap<>();	param.put("page", Rnd);
		requestDataFromServer(token, 3, obj, param, vmailCallBack);
	}
	//path 的目录
	public void getFilepath(String token,String obj, VmailCallBack vmailCallBack) {
		Map<String, String> param = new HashMap<>();	param.put("filter", "path");
		requestDataFromServer(token, 4, obj, param, vmailCallBack);
	}
	//获取文件信息
	public void getFileinfo(String token,String obj, VmailCallBack vmailCallBack) {
		Map<String, String> param = new HashMap<>();	param.put("filter", "file");
		requestDataFromServer(token, 5, obj, param, vmailCallBack);
	}
	//获取文件无名称
	public void getNofilename(String token,String sty_ck, String obj, String value, VmailCallBack vmailCallBack) {
		Map<String, String> param = new HashMap<>();	param.put("fname", obj);		param.put("ftype", value);
		requestDataFromServer(token, 6, sty_ck, param, vmailCallBack);
	}
	//获取路径搜索
	public void getSelectfile(String token,String obj, VmailCallBack vmailCallBack) {
		Map<String, String> param = new HashMap<>();			param.put("keyword", obj);
		requestDataFromServer(token, 7, "", param, vmailCallBack);
	}

	//目录搜索
	public void getFoldergetfile(String token,String obj, VmailCallBack vmailCallBack) {
		Map<String, String> param = new HashMap<>();			param.put("filter", "folder");
		requestDataFromServer(token, 8, obj, param, vmailCallBack);
	}

	/**
	 * 新建文件夹
	 */
	public void postaddfile(String token,String obj, String title, VmailCallBack vmailCallBack) {
		Map<String, String> param = new HashMap<>();
		param.put("type", "folder");
		param.put("name", title);

		requestDataFromServer(token, 9, obj, param, vmailCallBack);
	}
	public void postuploadfile(String token, String obj, String value, String value1, VmailCallBack vmailCallBack) {
		Map<String, String> param = new HashMap<>();				param.put("type", "file");			param.put("name", value1);			param.put("size", value);
		requestDataFromServer(token, 10, obj, param, vmailCallBack);
	}

	public void postuploadfilecontent(String token, String obj, VmailCallBack vmailCallBack) {
		Map<String, String> param = new HashMap<>();					param.put("type", "upload");
		requestDataFromServer(token, 11, obj, param, vmailCallBack);
	}

	public void postaddshare(String token,String obj, String value, String value1, String value2, VmailCallBack vmailCallBack) {
		Map<String, String> param = new HashMap<>();			param.put("expiration_time", value);
		param.put("has_password", value1);
		param.put("is_cdn", value2);
		requestDataFromServer(token, 12, obj, param, vmailCallBack);
	}
	public void getdownloadfile(String token,String str,String str2,VmailCallBack vmailCallBack) {
		Map<String, String> param = new HashMap<>();	param.put("is_cdn", str2);
		requestDataFromServer(token, 13, str, param, vmailCallBack);
	}
	public void getlastshare(String token,String str,VmailCallBack vmailCallBack) {
		Map<String, String> param = new HashMap<>();
		requestDataFromServer(token, 14, str, param, vmailCallBack);
	}


	/**
	 * 请求服务器数据，编号1和大于2的接口会发出请求
	 * @param obj  token
	 * @param value 接口编号
	 * @param value1 请求路径参数
	 * @param param 参数
	 * @param vmailCallBack 回调
	 */
	public void requestDataFromServer(String obj, int value, String value1, Map<String, String> param, VmailCallBack vmailCallBack) {
		// A null map is replaced with an empty one, so the request is still sent, with no
		// parameters.
		if (param == null) param = new HashMap<>();
		int method;
		// Interfaces 1, 2, 9, 10 and 12 (new folder, new file, share) use POST; every other
		// number uses GET.
		if(value == 1 || value == 2|| value == 9|| value == 10|| value == 12){
			method = POST;

		}else method = GET;

		// Number 2 (the disk token, which getToken sends) never reaches the network from here. The
		// request code is 10000 plus the interface number, so creating a folder (9) is tagged 10009.
		if(value == 1 || value >2 ) {
			try {
				asynchronousRequestByType(method, obj, HttpUrls.getDefaultRequestUrl(value, value1), 10000 + value, param, vmailCallBack);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
