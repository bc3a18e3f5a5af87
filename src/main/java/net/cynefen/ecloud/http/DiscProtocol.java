/*
 * Drives a cloud-disk HTTP API through BasicProtocol. Each public method fills a parameter map and
 * passes an interface number to requestDataFromServer. That method picks POST or GET, tags the
 * request with code 10000 plus the number, and sends it through asynchronousRequestByType with a
 * URL from HttpUrls.getDefaultRequestUrl. requestHeader supplies the Authorization header.
 * getToken is the one call that bypasses the dispatcher and posts directly with those headers.
 * Results come back through the VmailCallBack passed in.
 */
package net.cynefen.ecloud.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.framework.http.BasicProtocol;
import net.cynefen.ares.framework.http.VmailCallBack;

public class DiscProtocol  extends BasicProtocol {
	/**
	 * Public, lazily created shared instance. getInstance is synchronized so that only one
	 * instance is built.
	 */
	public static DiscProtocol instance;
	static public synchronized DiscProtocol getInstance() {
		if (instance == null) {
			instance = new DiscProtocol();
		}
		return instance;
	}

	@Override
	protected Map<String, String> requestHeader(Account account, Context context) {
		Map<String, String> map;
		// MFA accounts start from the base headers and add a bearer value that getBearerJWT builds
		// from the access token and the device key. Other accounts get a new map that holds only
		// Authorization.
		if (account.getIsHavemfa()) {
			Map<String, String> mapInfo = new HashMap<String, String>();
			mapInfo.put("access_token", account.getToken());
			map = getBaseHeaders(context);
			map.put("Authorization", getBearerJWT(mapInfo, account.getDeviceKey()));
		} else {
			map = new HashMap<String, String>();
			// For a token abc, the header reads oauth oauth_token="abc".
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
		// Passes a null token and an empty path. Interface 1 goes as POST with code 10001, the
		// same code that getToken uses.
		requestDataFromServer(null, 1, "", param, vmailCallBack);
	}

	/** 获取token
	 * @param account
	 */
	public void getToken(Account account,Context context, VmailCallBack callBack) {
		// This call does not go through requestDataFromServer; it sends directly with POST and
		// request code 10001.
		asynchronousRequestByHeaders(POST, requestHeader(account,context), HttpUrls.getRequestUrl(2, "", HttpUrls.getBaseUrl()), 10001, new HashMap<String, String>(),callBack);
	}

	//获取auth根目录
	public void getFilelist(String token,String folderId, String page, VmailCallBack vmailCallBack) {
		// page is sent as a string exactly as the caller gives it.
		Map<String, String> param = new HashMap<>();	param.put("page", page);
		requestDataFromServer(token, 3, folderId, param, vmailCallBack);
	}
	//path 的目录
	public void getFilepath(String token,String folderId, VmailCallBack vmailCallBack) {
		Map<String, String> param = new HashMap<>();	param.put("filter", "path");
		requestDataFromServer(token, 4, folderId, param, vmailCallBack);
	}
	//获取文件信息
	public void getFileinfo(String token,String fileId, VmailCallBack vmailCallBack) {
		Map<String, String> param = new HashMap<>();	param.put("filter", "file");
		requestDataFromServer(token, 5, fileId, param, vmailCallBack);
	}
	//获取文件无名称
	public void getNofilename(String token,String folderId, String name, String type, VmailCallBack vmailCallBack) {
		// Interface 6 is a GET with the name and type as query parameters and folderId as the
		// path.
		Map<String, String> param = new HashMap<>();	param.put("fname", name);		param.put("ftype", type);
		requestDataFromServer(token, 6, folderId, param, vmailCallBack);
	}
	//获取路径搜索
	public void getSelectfile(String token,String keyword, VmailCallBack vmailCallBack) {
		Map<String, String> param = new HashMap<>();			param.put("keyword", keyword);
		requestDataFromServer(token, 7, "", param, vmailCallBack);
	}

	//目录搜索
	public void getFoldergetfile(String token,String folderId, VmailCallBack vmailCallBack) {
		Map<String, String> param = new HashMap<>();			param.put("filter", "folder");
		requestDataFromServer(token, 8, folderId, param, vmailCallBack);
	}

	/**
	 * 新建文件夹
	 */
	public void postaddfile(String token,String parentId, String title, VmailCallBack vmailCallBack) {
		Map<String, String> param = new HashMap<>();
		param.put("type", "folder");
		param.put("name", title);

		// Interface 9 goes as POST under code 10009, with parentId as the path parameter.
		requestDataFromServer(token, 9, parentId, param, vmailCallBack);
	}
	public void postuploadfile(String token, String folderId, String size, String name, VmailCallBack vmailCallBack) {
		// Interface 10 is a POST that carries type "file" with the name and size. Interface 11
		// below sends type "upload" as a GET, because 11 is not in the POST list.
		Map<String, String> param = new HashMap<>();				param.put("type", "file");			param.put("name", name);			param.put("size", size);
		requestDataFromServer(token, 10, folderId, param, vmailCallBack);
	}

	public void postuploadfilecontent(String token, String fileId, VmailCallBack vmailCallBack) {
		Map<String, String> param = new HashMap<>();					param.put("type", "upload");
		requestDataFromServer(token, 11, fileId, param, vmailCallBack);
	}

	public void postaddshare(String token,String fileId, String expirationTime, String hasPassword, String isCdn, VmailCallBack vmailCallBack) {
		// The flags and the expiration time pass through as strings. Interface 12 is sent as POST
		// with code 10012.
		Map<String, String> param = new HashMap<>();			param.put("expiration_time", expirationTime);
		param.put("has_password", hasPassword);
		param.put("is_cdn", isCdn);
		requestDataFromServer(token, 12, fileId, param, vmailCallBack);
	}
	public void getdownloadfile(String token,String fileId,String isCdn,VmailCallBack vmailCallBack) {
		Map<String, String> param = new HashMap<>();	param.put("is_cdn", isCdn);
		// Interface 13 is a GET with code 10013, with is_cdn as its only parameter.
		requestDataFromServer(token, 13, fileId, param, vmailCallBack);
	}
	public void getlastshare(String token,String fileId,VmailCallBack vmailCallBack) {
		// The map stays empty, so only fileId goes out, as the path of GET interface 14.
		Map<String, String> param = new HashMap<>();
		requestDataFromServer(token, 14, fileId, param, vmailCallBack);
	}


	/**
	 * 请求服务器数据，编号1和大于2的接口会发出请求
	 * @param token  token
	 * @param number 接口编号
	 * @param path 请求路径参数
	 * @param param 参数
	 * @param vmailCallBack 回调
	 */
	public void requestDataFromServer(String token, int number, String path, Map<String, String> param, VmailCallBack vmailCallBack) {
		// A null map is replaced with an empty one so the request helper always receives a map.
		if (param == null) param = new HashMap<>();
		int method;
		// Interfaces 1, 2, 9, 10 and 12 (new folder, new file, share) use POST; every other
		// number uses GET.
		if(number == 1 || number == 2|| number == 9|| number == 10|| number == 12){
			method = POST;

		}else method = GET;

		// Number 2 (the disk token, which getToken sends) never reaches the network from here. The
		// request code is 10000 plus the interface number, so creating a folder (9) is tagged 10009.
		if(number == 1 || number >2 ) {
			try {
				// An exception thrown while issuing the request is printed and swallowed. This
				// method itself does not pass it on to the callback.
				asynchronousRequestByType(method, token, HttpUrls.getDefaultRequestUrl(number, path), 10000 + number, param, vmailCallBack);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
