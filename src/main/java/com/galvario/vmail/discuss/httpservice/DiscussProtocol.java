/*
 * Builds calls to a message service and sends them over HTTP, handing each response to a
 * VmailCallBack. The class is one shared instance, and setContext must run before any request: it
 * stores the Android context used for headers and device data, and the base path that every
 * request URL is appended to. Most methods build one JSON object with U (a unique request id), F
 * (the server function name) and A (the argument list), wrap it in a one-element JSON array, and
 * post it to "?a=pub&sid=" through requestDataFromServer with method 1. getConnect and subscribe
 * instead use method 0 and carry their parameters only in the query string. requestDataFromServer
 * chooses between the inherited asynchronousRequestByHeaders and requestData, which posts the body
 * with OkHttpUtils.
 */
package com.galvario.vmail.discuss.httpservice;

import android.content.Context;

import com.galvario.vmail.discuss.model.Messages;
import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.tencent.mars.xlog.Log;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.framework.http.BasicProtocol;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ares.framework.util.DeviceIdUtil;
import net.cynefen.ares.framework.util.SystemTool;

import okhttp3.MediaType;

/**
 * 微邮件服务接口
 */

public class DiscussProtocol extends BasicProtocol{
    /**
     * Log tag shared by this class's request logging; requestData and the error path log under
     * their own tags instead.
     */
    private static String TAG = "DiscussLog";
    /**
     * These names are only used as prefixes for request ids through createRequestUdid, so one id
     * shows which kind of call produced it. Several calls share a prefix: every mobile-push call
     * and query_pull_info use SYNC, and tag_message uses SEND as send_message does.
     */
    public static final String BIND = "BIND";
    public static final String AUTH = "AUTH";
    public static final String MFAUTH = "MFAUTH";
    public static final String PULL = "PULL";
    public static final String SEND = "SEND";
    public static final String NICKNAME = "NICKNAME";
    public static final String VMAIL = "VMAIL";
    public static final String SYNC = "SYNC";
    public static final String SUBLIST = "SUBLIST";
    public static final String FACES = "FACES";
    public static final String NORMAL = "NORMAL";
    public static final String SETPUSHPARAMS = "SETPUSHPARAMS";
    public static final String GETPUSHPARAMS = "GETPUSHPARAMS";

    /**
     * Lazily creates the single instance under the class lock, so concurrent first calls still get
     * one object. Every caller shares its context and discussServer, and getInstance alone does
     * not set them.
     */
    public static synchronized DiscussProtocol  getInstance() {
        if (instance == null) {
            instance = new DiscussProtocol();
        }

        return instance;
    }

    /**
     * Android context set by setContext and passed to getBaseHeaders and DeviceIdUtil; it stays
     * null until setContext runs.
     */
    Context context;

    /**
     * Must be called before any request. Until then discussServer is null, and string
     * concatenation would make every URL start with the text "null". For a serverUrl S, the base
     * becomes S + "/vmail/io/message/", so S should not end with a slash or the path gets a double
     * slash.
     */
    public void setContext(Context context, String serverUrl) {
        this.context = context;
        discussServer = serverUrl + "/vmail/io/message/";
        Log.i(TAG, ">>>> discuss server url : %s", discussServer);
    }


    /**
     * Builds the Authorization header in one of two forms. With MFA, it starts from the base
     * headers and adds a bearer JWT that getBearerJWT makes from the access token and the
     * account's device key. Without MFA, it returns a new map holding only the oauth_token header
     * and none of the base headers.
     */
    protected Map<String, String> requestHeader(Account account, Context context) {
        Map<String, String> headers;
        if (account.getIsHavemfa()) {
            Map<String, String> requestParameters = new HashMap<>();
            requestParameters.put("access_token", account.getToken());
            headers = getBaseHeaders(context);
            headers.put("Authorization", getBearerJWT(requestParameters, account.getDeviceKey()));
        } else {
            headers = new HashMap<>();
            headers.put("Authorization", "oauth oauth_token=\"" + account.getToken() + "\"");
        }
        return headers;
    }

    /**
     * Opens the connection with a method-0 request to "?a=connect", sending only the base headers
     * and no body.
     */
    public void getConnect(Account account, VmailCallBack callBack) {
        requestDataFromServer(0, getBaseHeaders(context),
                "?a=connect", null, null, callBack);
    }

    /**
     * 上报设备信息
     */
    public void registerDevice(Account account, String sid, VmailCallBack callBack) throws UnsupportedEncodingException{
        // Reports the device; URLEncoder with "UTF-8" declares UnsupportedEncodingException, which
        // is why this method throws it.
        Map<String, String> headers = getBaseHeaders(context);


        // 请求参数
        JSONObject requestJsonObject = new JSONObject();
        // 请求唯一编码
        requestJsonObject.put("U", createRequestUdid(BIND));
        // 请求方法
        requestJsonObject.put("F", "report_device");

        // Argument order is client kind, device id, URL-encoded device name, then a fixed mark.
        // Encoding turns a device name with spaces such as "My Phone" into "My+Phone".
        String [] A = new String[]{"MOBILE_CLIENT", DeviceIdUtil.getDeviceId(context), URLEncoder.encode(SystemTool.getDeviceName(), "UTF-8"),"EYOU_MAIL" };
        requestJsonObject.put("A", A);


        // The server body is always a JSON array, here holding the single call object.
        JSONArray jsonArray = new JSONArray();
        jsonArray.add(requestJsonObject);
        String body =  jsonArray.toJSONString();

        requestDataFromServer(1, headers, "?a=pub&sid=" + sid, null, body, callBack);
    }

    /**
     * 账号认证
     */
    public void discussLogin(Account account,String sid, VmailCallBack callBack) {
        Map<String, String> headers;

        headers = getBaseHeaders(context);

        // 请求参数
        JSONObject requestJsonObject = new JSONObject();
        // 请求唯一编码
        requestJsonObject.put("U", createRequestUdid(AUTH));
        // 请求方法
        requestJsonObject.put("F", "auth");
        // Password login: A is ["password", email, password], sent with the base headers.
        String[] A = new String[] {"password", account.getEmail(), account.getPassword()};
        requestJsonObject.put("A", A);

        JSONArray jsonArray = new JSONArray();
        jsonArray.add(requestJsonObject);
        String body = jsonArray.toJSONString();
        Log.i(TAG, "微邮件服务账号认证");
        requestDataFromServer(1, headers, "?a=pub&sid=" + sid, null, body, callBack);
    }

    /**
     * MFA二次认证
     */
    public void discussMFALogin(Account account, String sid, VmailCallBack callBack) {
        Map<String, String> headers;

        // Unlike the other calls, the headers come from requestHeader, so they depend on the
        // account's MFA flag.
        headers = requestHeader(account, context);

        // 请求参数
        JSONObject requestJsonObject = new JSONObject();
        // 请求唯一编码
        requestJsonObject.put("U", createRequestUdid(MFAUTH));
        // 请求方法
        requestJsonObject.put("F", "auth");
        // The Authorization header value is sent again as the third argument. Without MFA this is
        // the oauth_token string, not a JWT.
        String[] A = new String[] {"jwt", account.getEmail(), headers.get("Authorization")};
        requestJsonObject.put("A", A);

        JSONArray jsonArray = new JSONArray();
        jsonArray.add(requestJsonObject);
        String body = jsonArray.toJSONString();
        Log.i(TAG, "微邮件服务账号MFA认证");
        requestDataFromServer(1, headers, "?a=pub&sid=" + sid, null, body, callBack);
    }

    /**
     * 监听-订阅
     */
    public void subscribe(Account account,String sid, VmailCallBack callBack) {

        Map<String, String> headers = getBaseHeaders(context);

        // Subscription is a method-0 request with a fixed count of 1, giving for example
        // "?a=sub&sid=abc&cnt=1"; no body is sent.
        String subscribeParameters = "?a=sub&sid=" + sid + "&cnt=" + 1;
        requestDataFromServer(0, headers, subscribeParameters, null, null, callBack);
    }

    /**
     * 获取服务器推送参数
     */
    public void getPushParams(Account account,String sid, VmailCallBack callBack) {
        Map<String, String> headers = getBaseHeaders(context);

        // 请求参数
        JSONObject requestJsonObject = new JSONObject();
        // 请求唯一编码
        requestJsonObject.put("U", createRequestUdid(GETPUSHPARAMS));
        // 请求方法
        requestJsonObject.put("F", "get_push_params");
        // An empty String array serialises as [], so the call carries no arguments.
        requestJsonObject.put("A", new String [] {});

        JSONArray jsonArray = new JSONArray();
        jsonArray.add(requestJsonObject);
        String body = jsonArray.toJSONString();
        requestDataFromServer(1, headers, "?a=pub&sid=" + sid, null, body, callBack);
    }

    /**
     * 设置设备推送参数
     */
    public void setPushParams(Account account,String token, String sid, VmailCallBack callBack) {
        Map<String, String> headers = getBaseHeaders(context);

        // 请求参数
        JSONObject requestJsonObject = new JSONObject();
        // 请求唯一编码
        requestJsonObject.put("U", createRequestUdid(SETPUSHPARAMS));
        // 请求方法
        requestJsonObject.put("F", "set_push_params");

        // Unlike the string-array calls, A here is an array holding one object, {"regId": token}.
        JSONObject pushParams = new JSONObject();
        pushParams.put("regId", token);
        JSONArray paramsArray = new JSONArray();
        paramsArray.add(pushParams);
        requestJsonObject.put("A", paramsArray);

        JSONArray jsonArray = new JSONArray();
        jsonArray.add(requestJsonObject);
        String body = jsonArray.toJSONString();
        Log.i(TAG, ">>>> SETPUSHPARAMS : 设置设备推送参数 【%s】" , body);
        requestDataFromServer(1, headers, "?a=pub&sid=" + sid, null, body, callBack);
    }



    /**
     * 订阅手机推送
     */
    public void addMobilePush(Account account,String vid, String sid, VmailCallBack callBack) {
        Map<String, String> headers = getBaseHeaders(context);

        // 请求参数
        JSONObject requestJsonObject = new JSONObject();
        // 请求唯一编码
        requestJsonObject.put("U", createRequestUdid(SYNC));
        // 请求方法
        requestJsonObject.put("F", "add_mobile_push");
        // The five mobile-push calls build the same single-element A of vid with the SYNC prefix.
        // Only the F value differs between them.
        String[] A = new String[] {vid};
        requestJsonObject.put("A", A);

        JSONArray jsonArray = new JSONArray();
        jsonArray.add(requestJsonObject);
        String body = jsonArray.toJSONString();
        requestDataFromServer(1, headers, "?a=pub&sid=" + sid, null, body, callBack);
    }

    /**
     * 取消手机推送
     */
    public void removeMobilePush(Account account,String vid, String sid, VmailCallBack callBack) {
        Map<String, String> headers = getBaseHeaders(context);

        // 请求参数
        JSONObject requestJsonObject = new JSONObject();
        // 请求唯一编码
        requestJsonObject.put("U", createRequestUdid(SYNC));
        // 请求方法
        requestJsonObject.put("F", "remove_mobile_push");
        String[] A = new String[] {vid};
        requestJsonObject.put("A", A);

        JSONArray jsonArray = new JSONArray();
        jsonArray.add(requestJsonObject);
        String body = jsonArray.toJSONString();
        requestDataFromServer(1, headers, "?a=pub&sid=" + sid, null, body, callBack);
    }

    /**
     * 获取订阅手机的状态
     */
    public void getMobilePush(Account account,String vid, String sid, VmailCallBack callBack) {
        Map<String, String> headers = getBaseHeaders(context);

        // 请求参数
        JSONObject requestJsonObject = new JSONObject();
        // 请求唯一编码
        requestJsonObject.put("U", createRequestUdid(SYNC));
        // 请求方法
        requestJsonObject.put("F", "get_mobile_push");
        String[] A = new String[] {vid};
        requestJsonObject.put("A", A);

        JSONArray jsonArray = new JSONArray();
        jsonArray.add(requestJsonObject);
        String body = jsonArray.toJSONString();
        requestDataFromServer(1, headers, "?a=pub&sid=" + sid, null, body, callBack);
    }

    /**
     * 恢复订阅手机
     */
    public void enableMobilePush(Account account,String vid, String sid, VmailCallBack callBack) {
        Map<String, String> headers = getBaseHeaders(context);

        // 请求参数
        JSONObject requestJsonObject = new JSONObject();
        // 请求唯一编码
        requestJsonObject.put("U", createRequestUdid(SYNC));
        // 请求方法
        requestJsonObject.put("F", "enable_mobile_push");
        String[] A = new String[] {vid};
        requestJsonObject.put("A", A);

        JSONArray jsonArray = new JSONArray();
        jsonArray.add(requestJsonObject);
        String body = jsonArray.toJSONString();
        requestDataFromServer(1, headers, "?a=pub&sid=" + sid, null, body, callBack);
    }

    /**
     * 暂停订阅手机的推送
     */
    public void disableMobilePush(Account account,String vid, String sid, VmailCallBack callBack) {
        Map<String, String> headers = getBaseHeaders(context);

        // 请求参数
        JSONObject requestJsonObject = new JSONObject();
        // 请求唯一编码
        requestJsonObject.put("U", createRequestUdid(SYNC));
        // 请求方法
        requestJsonObject.put("F", "disable_mobile_push");
        String[] A = new String[] {vid};
        requestJsonObject.put("A", A);

        JSONArray jsonArray = new JSONArray();
        jsonArray.add(requestJsonObject);
        String body = jsonArray.toJSONString();
        requestDataFromServer(1, headers, "?a=pub&sid=" + sid, null, body, callBack);
    }

    /**
     * 数据拉取
     */
    public void pullMessage(Account account,String vid,String sid, long offset, long cnt, VmailCallBack vmailCallBack) {
        // 获取请求头
        Map<String, String> headers = getBaseHeaders(context);

        // 请求参数
        JSONObject requestJsonObject = new JSONObject();
        // 请求唯一编码
        requestJsonObject.put("U", createRequestUdid(PULL));
        // 请求方法
        requestJsonObject.put("F", "pull_message");
        // Offset and count are added as JSON numbers, not strings. For example vid "v1", offset 20
        // and cnt 10 give A = ["v1",20,10].
        JSONArray argsParams = new JSONArray();
        // 第一个参数是用户
        argsParams.add(vid);
        // 第二个参数是偏移量
        argsParams.add(offset);
        // 第三个参数是获取总数
        argsParams.add(cnt);

        requestJsonObject.put("A", argsParams);

        JSONArray jsonArray = new JSONArray();
        jsonArray.add(requestJsonObject);

        String body = jsonArray.toJSONString();

        requestDataFromServer(1, headers, "?a=pub&sid=" + sid, null,  body, vmailCallBack);
    }

    /**
     * 同步
     */
    public void synchronous(Account account,String vid,String sid,VmailCallBack vmailCallBack) {
        // 获取请求头
        Map<String, String> headers = getBaseHeaders(context);

        // 请求参数
        JSONObject requestJsonObject = new JSONObject();
        // 请求唯一编码
        requestJsonObject.put("U", createRequestUdid(SYNC));
        // 请求方法
        requestJsonObject.put("F", "query_pull_info");
        // Asks the server for pull information about vid, labelled with the SYNC prefix.
        String[] A = new String[] {vid};
        requestJsonObject.put("A", A);

        JSONArray jsonArray = new JSONArray();
        jsonArray.add(requestJsonObject);

        String body = jsonArray.toJSONString();

        requestDataFromServer(1, headers, "?a=pub&sid=" + sid, null,  body, vmailCallBack);
    }
    /**
     * 标记消息
     */
    public void markMessage(Account account,String vid, String msgid,String sid, VmailCallBack vmailCallBack){
        // 获取请求头
        Map<String, String> headers = getBaseHeaders(context);

        // 请求参数
        JSONObject requestJsonObject = new JSONObject();
        // 请求唯一编码
        requestJsonObject.put("U", createRequestUdid(SEND));
        // 请求方法
        requestJsonObject.put("F", "tag_message");
        // A is vid, msgid and an empty array, so the message is tagged with an empty tag list.
        Object [] A = new Object[] {vid,msgid,new String[]{}};
        requestJsonObject.put("A", A);

        JSONArray jsonArray = new JSONArray();
        jsonArray.add(requestJsonObject);
        String body = jsonArray.toJSONString();
        requestDataFromServer(1, headers, "?a=pub&sid=" + sid, null,  body, vmailCallBack);
    }

    /**
     * 发送消息
     */
    public void sendMessage(Account account,Messages messages, String sid, VmailCallBack callBack) {
        Map<String, String> headers = getBaseHeaders(context);

        // 请求参数
        JSONObject requestJsonObject = new JSONObject();
        // 请求唯一编码
        requestJsonObject.put("U", createRequestUdid(SEND));
        // 请求方法
        requestJsonObject.put("F", "send_message");
        // The at and emoji lists are copied into String arrays. Both getters must return non-null
        // collections, or the toArray call throws before any request is made.
        String [] at = messages.getAt().toArray(new String[messages.getAt().size()]);
        String [] emjios = messages.getEmojiArray().toArray(new String[messages.getEmojiArray().size()]);
        // Argument positions are vid, text, an empty attachment list, msgid, mentioned users and
        // emojis. sendFileMessage fills the same six positions.
        Object[] A = new Object[] {messages.getVid(),messages.getMessage(),new String[]{}, messages.getMsgid(),at,emjios};
        requestJsonObject.put("A", A);
        JSONArray jsonArray = new JSONArray();
        jsonArray.add(requestJsonObject);
        String body = jsonArray.toJSONString();
        requestDataFromServer(1, headers, "?a=pub&sid=" + sid, null, body, callBack);
    }

    /**
     * 发送文件消息
     */
    public void sendFileMessage(Account account,Messages messages, String sid, VmailCallBack callBack) {
        Map<String, String> headers = getBaseHeaders(context);
        // 请求参数
        JSONObject requestJsonObject = new JSONObject();
        // 请求唯一编码
        requestJsonObject.put("U", createRequestUdid(SEND));
        // 请求方法
        requestJsonObject.put("F", "send_message");
        // Attachments are serialised and then parsed back into a JSONArray. This nests them as
        // JSON objects in A rather than as one quoted string.
        JSONArray fileList = JSONArray.parseArray(JSON.toJSONString(messages.getAttachments()));
        // A file message sends empty text and empty mention and emoji arrays, and puts the
        // attachment list in the third position.
        Object[] A = new Object[] {messages.getVid(),"",fileList,messages.getMsgid(),new String[0],new String[0]};
        requestJsonObject.put("A", A);
        JSONArray jsonArray = new JSONArray();
        jsonArray.add(requestJsonObject);
        String body = jsonArray.toJSONString();
        requestDataFromServer(1, headers, "?a=pub&sid=" + sid, null, body, callBack);
    }

    /**
     * 获取用户个人信息
     */
    public void userInfo(Account account,String vid, String sid, VmailCallBack vmailCallBack){
        // 获取请求头
        Map<String, String> headers = getBaseHeaders(context);

        // 请求参数
        JSONObject requestJsonObject = new JSONObject();
        // 请求唯一编码
        requestJsonObject.put("U", createRequestUdid(NICKNAME));
        // 请求方法
        requestJsonObject.put("F", "get_user_info");
        // Requests the user info of the single vid under the NICKNAME prefix.
        String[] A = new String[] {vid};
        requestJsonObject.put("A", A);

        JSONArray jsonArray = new JSONArray();
        jsonArray.add(requestJsonObject);

        String body = jsonArray.toJSONString();
        requestDataFromServer(1, headers, "?a=pub&sid=" + sid, null,  body, vmailCallBack);
    }


    /**
     * 查询订阅用户列表
     */
    public void subuserList(Account account,String vid,String sid, String nextUser,VmailCallBack vmailCallBack) {

        // 获取请求头
        Map<String, String> headers = getBaseHeaders(context);

        // 请求参数
        JSONObject requestJsonObject = new JSONObject();
        // 请求唯一编码
        requestJsonObject.put("U", createRequestUdid(SUBLIST));
        // 请求方法
        requestJsonObject.put("F", "get_subuser_list");
        // The third argument is the fixed count "100" sent as a string, unlike pullMessage's
        // numeric count. nextUser is passed through as given.
        String[] A = new String[] {vid, nextUser, "100"};
        requestJsonObject.put("A", A);

        JSONArray jsonArray = new JSONArray();
        jsonArray.add(requestJsonObject);

        String body = jsonArray.toJSONString();

        requestDataFromServer(1, headers, "?a=pub&sid=" + sid, null,  body, vmailCallBack);
    }

    /**
     * 个人头像信息
     */
    public void face(String vid, String sid, VmailCallBack vmailCallBack){

        // 获取请求头
        Map<String, String> headers = getBaseHeaders(context);

        // 请求参数
        JSONObject requestJsonObject = new JSONObject();
        // 请求唯一编码
        requestJsonObject.put("U", createRequestUdid(FACES));
        // 请求方法
        requestJsonObject.put("F", "get_user_face");
        // Takes no Account; only vid and sid shape the request.
        String[] A = new String[] {vid};
        requestJsonObject.put("A", A);

        JSONArray jsonArray = new JSONArray();
        jsonArray.add(requestJsonObject);

        String body = jsonArray.toJSONString();
        requestDataFromServer(1, headers, "?a=pub&sid=" + sid, null,  body, vmailCallBack);
    }


    /**
     * 获取微邮件聚合列表
     */
    public void vmailAggregationList(String sid, int pullCount, VmailCallBack vmailCallBack){
        Map<String, String> headers = getBaseHeaders(context);

        // 请求参数
        JSONObject requestJsonObject = new JSONObject();
        // 请求唯一编码
        requestJsonObject.put("U", createRequestUdid(VMAIL));
        // 请求方法
        requestJsonObject.put("F", "get_vmail_list");

        // A mixes types: two string zeros, then pullCount as a number. For pullCount 50 the result
        // is ["0","0",50].
        JSONArray A = new JSONArray();
        A.add("0");
        A.add("0");
        A.add(pullCount);
        requestJsonObject.put("A", A);

        JSONArray jsonArray = new JSONArray();
        jsonArray.add(requestJsonObject);
        String body = jsonArray.toJSONString();

        requestDataFromServer(1, headers, "?a=pub&sid=" + sid, null, body, vmailCallBack);
    }

    /**
     * Joins the prefix to a random UUID, for example "PULL_" plus a 36-character UUID, so each
     * request gets a distinct U value.
     */
    private String createRequestUdid(String methodName) {
        return methodName + "_" + UUID.randomUUID();
    }

    /**
     * The shared instance handed out by getInstance.
     */
    private static DiscussProtocol instance;

    /**
     * Base URL ending in "/vmail/io/message/", set by setContext; every request URI is appended to
     * it.
     */
    private String discussServer  ;


    /**
     * RequestMethod为0时通过asynchronousRequestByHeaders请求，否则以POST方式发送body
     */
    public void requestDataFromServer(int RequestMethod, Map<String, String> mapHeaders, String requestURI,
                                      Map<String, String> mapParameter, String body, VmailCallBack callBack) {
        // 参数判空
        if (mapParameter == null) {
            // A null parameter map is replaced with an empty one, so the method-0 path always
            // receives a map.
            mapParameter = new HashMap<String, String>();
        }
        Log.d(TAG, "Discuss request uri:"+requestURI);
        // 设置请求头、cgi、该请求的超时时间、请求参数、回调
        try {
            // Method 0 goes through the inherited asynchronousRequestByHeaders with the query
            // parameters and 10 * 1000 (10000) as its timeout argument. Any other value posts the
            // body through requestData, where the same 10000 becomes the request tag.
            if (RequestMethod == 0) {
                asynchronousRequestByHeaders(0, MediaType.parse("application/json; charset=utf-8"),
                        mapHeaders,discussServer + requestURI, 10 * 1000, mapParameter, callBack);
            }else{
                requestData(MediaType.parse("application/json; charset=utf-8"), mapHeaders, discussServer + requestURI, 10 * 1000, body, callBack);
            }

        } catch (Exception e) {
            // Exceptions thrown while dispatching are only logged here. The callback is not called
            // on this path, so the caller gets no failure notice from this method.
            Log.e("asynchronousRequestByHeaders" , e.getLocalizedMessage());
            e.printStackTrace();
        }



    }


    /**
     * 设置POST请求
     * 封装统一的POST方法，让外部只需要传请求体即可
     */
    public void requestData(MediaType Mediatype, Map mapHeaders, String requestURI, Object tag, String body,
                            VmailCallBack callBack) {
        // Logs only the header names, not their values.
        Log.d("requestData== ", mapHeaders.keySet().toString());
        Log.i("requestData== ", requestURI);
        // Posts the body as a string with the given media type and hands the response to callBack
        // via execute. The id is the current time in milliseconds cast to int, which keeps only
        // the low 32 bits and can be negative.
        OkHttpUtils.postString()
                .headers(mapHeaders)
                .url(requestURI)
                .content(body)
                .mediaType(Mediatype)
                .tag(tag)
                .id((int) System.currentTimeMillis())
                .build().execute(callBack);

    }
}
