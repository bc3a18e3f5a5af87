/*
 * Builds request headers and sends HTTP requests through OkHttpUtils on behalf of subclasses. The
 * header builders add app key, device ID, device type and URL-encoded device name. requestHeader
 * picks between those base headers plus a JWT signed with the device key, and a plain OAuth token
 * header. The request methods map one of six int method codes to an OkHttpUtils builder, either
 * asynchronously through a VmailCallBack or synchronously, returning the OkHttp Response. GET,
 * HEAD and form POST send params as parameters, while PUT, DELETE, PATCH and non-form POST send
 * them as a JSON body.
 */
package net.cynefen.ares.framework.http;

import android.content.Context;

import com.alibaba.fastjson2.JSON;
import com.google.gson.Gson;
import com.tencent.mars.xlog.Log;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.framework.util.Base64Utils;
import net.cynefen.ares.framework.util.DeviceIdUtil;
import net.cynefen.ares.framework.util.HMACSHA256;
import net.cynefen.ares.framework.util.MapUtils;
import net.cynefen.ares.framework.util.SystemTool;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class BasicProtocol {

    /**
     * Method codes for the request methods' switch statements. Any other value matches no case, so
     * the async methods send nothing and the sync methods return null.
     */
    public static final int GET = 0;
    public static final int POST = 1;
    public static final int PUT = 2;
    public static final int HEAD = 3;
    public static final int DELETE = 4;
    public static final int PATCH = 5;
    /**
     * These are static and not final, so a new value assigned here applies to every header map
     * built afterwards in the process.
     */
    public static String XAPPKEY = "EYOU_MAIL";
    public static String XDEVICETYPE = "MOBILE_CLIENT";

    /**
     * Returns a new mutable map, so callers such as requestHeader can add Authorization to it. The
     * catch only fires if UTF-8 is reported unsupported, which the Java platform rules out, so in
     * practice all four headers are present.
     */
    protected HashMap<String, String> getBaseHeaders(Context context) {
        HashMap<String, String> headers = new HashMap<>();
        try {
            headers.put("X-App-Key", XAPPKEY);
            headers.put("X-Device-ID", DeviceIdUtil.getDeviceId(context));
            headers.put("X-Device-Type", XDEVICETYPE);
            // URLEncoder uses form encoding, so a device name "Pixel 7" is sent as "Pixel+7", and
            // non-ASCII characters become %XX escapes of their UTF-8 bytes.
            headers.put("X-Device", URLEncoder.encode(SystemTool.getDeviceName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.d("====>DeviceInfo  X-Device-ID", DeviceIdUtil.getDeviceId(context));
        Log.d("====>DeviceInfo  X-Device ", SystemTool.getDeviceName());

        return headers;
    }
    /**
     * Builds the same headers as getBaseHeaders, except that X-App-Key takes appKey unless it is
     * null, empty or whitespace only; in that case XAPPKEY is used.
     */
    protected HashMap<String, String> getBaseHeadersAppKey(Context context, String appKey) {
        HashMap<String, String> headers = new HashMap<>();
        try {
            if (StringUtils.isNotBlank(appKey)){
                headers.put("X-App-Key", appKey);
            } else {
                headers.put("X-App-Key", XAPPKEY);
            }

            headers.put("X-Device-ID", DeviceIdUtil.getDeviceId(context));

            headers.put("X-Device-Type", XDEVICETYPE);
            headers.put("X-Device", URLEncoder.encode(SystemTool.getDeviceName(), "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.d("====>DeviceInfo  X-Device-ID", DeviceIdUtil.getDeviceId(context));
        Log.d("====>DeviceInfo  X-Device ", SystemTool.getDeviceName());

        return headers;
    }



    /**
     * Authorization headers for an account's requests: with MFA the base headers plus a JWT of
     * the access token signed with the device key, otherwise the OAuth token header.
     */
    protected Map<String, String> requestHeader(Account account, Context context) {
        Map<String, String> map;
        if (account.getIsHavemfa()) {
            Map<String, String> mapInfo = new HashMap<String, String>();
            // The payload starts with only access_token here; getBearerJWT adds the timestamp
            // before serializing it.
            mapInfo.put("access_token", account.getToken());
            map = getBaseHeaders(context);
            map.put("Authorization", getBearerJWT(mapInfo, account.getDeviceKey()));
        } else {
            map = new HashMap<String, String>();
            // The non-MFA path carries none of the device headers, only Authorization.
            map.put("Authorization", "oauth oauth_token=\"" + account.getToken() + "\"");
        }
        return map;
    }

    /**
     * Produces header.payload.signature, where the header is fixed JSON with alg HS256 and typ
     * JWT, and the payload is params plus a seconds timestamp. It adds timestamp to the caller's
     * params map, so that map is changed after the call. Null or empty params give an empty
     * payload, so the middle segment encodes zero bytes. If anything throws, the method returns
     * the empty string it started with.
     */
    protected String getBearerJWT(Map<String, String> params, String devicekey) {
        String token = new String();
        Map<String, String> header = new HashMap<String, String>();
        header.put("alg", "HS256");
        header.put("typ", "JWT");
        String headerJson = JSON.toJSONString(header).trim();
        String payloadJson = "";
        if (MapUtils.isEmpty(params)) {
            payloadJson = "";
        } else {

            // Converts milliseconds to whole seconds, so 1700000000123 becomes "1700000000". This
            // overwrites any timestamp key the caller put in params.
            params.put("timestamp", System.currentTimeMillis() / 1000 + "");//时间戳，精度到秒
            payloadJson = JSON.toJSONString(params).trim();
        }

        try {
            byte[] headData = headerJson.getBytes("UTF-8");
            byte[] payloadData = payloadJson.getBytes("UTF-8");
            // Line breaks that the encoder may insert are removed so the token stays on a single
            // header line.
            String header_Base64 = Base64Utils.encode(headData).trim().replace("\n", "");
            String payload_Base64 = Base64Utils.encode(payloadData).trim().replace("\n", "");

            // The signature covers exactly this dot-joined string, keyed with devicekey, so the
            // two encoded segments must not change after this point.
            String data = header_Base64 + "." + payload_Base64;
            String hash = HMACSHA256.sha256_HMAC(data, devicekey);
            // A blank hash gets one more attempt with the same input. If it is still blank, the
            // token ends in a bare trailing dot.
            if (StringUtils.isBlank(hash)) {
                hash = HMACSHA256.sha256_HMAC(data, devicekey);
            }
            token = header_Base64 + "." + payload_Base64 + "." + hash;
            token.replace("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Authorization>>>>>   fail ", e.getMessage());
        }

        return token.trim();                           //  这里统一trim
    }


    /**
     * Sends an async request authenticated only by the OAuth token header, with no device headers.
     * params must not be null because of the log call. The id is the current milliseconds cast to
     * int, so it wraps and can be negative. It shows up in VmailCallBack's start and end log
     * lines.
     */
    protected <T> void asynchronousRequestByType(int type, String accessToken, String url, Object tag, Map<String, String> params, VmailCallBack callBack) {
        Log.d("asynchronousRequestByType== ", params.toString());
        switch (type) {
            case GET:
                OkHttpUtils.get().addHeader("Authorization", "oauth oauth_token=\"" + accessToken + "\"")
                        .url(url).params(params).tag(tag)
                        .id((int) System.currentTimeMillis()).build()
                        .execute(callBack);
                break;
            case POST:
                OkHttpUtils.post().addHeader("Authorization", "oauth oauth_token=\"" + accessToken + "\"")
                        .url(url).params(params).tag(tag)
                        .id((int) System.currentTimeMillis()).build()
                        .execute(callBack);
                break;
            case PUT:
                OkHttpUtils.put().addHeader("Authorization", "oauth oauth_token=\"" + accessToken + "\"")
                        .url(url).requestBody(createBody(params)).tag(tag)
                        .id((int) System.currentTimeMillis()).build()
                        .execute(callBack);
                break;
            case HEAD:
                OkHttpUtils.head().addHeader("Authorization", "oauth oauth_token=\"" + accessToken + "\"")
                        .url(url).params(params).tag(tag)
                        .id((int) System.currentTimeMillis()).build()
                        .execute(callBack);
                break;
            case DELETE:
                OkHttpUtils.delete().addHeader("Authorization", "oauth oauth_token=\"" + accessToken + "\"")
                        .url(url).requestBody(createBody(params)).tag(tag)
                        .id((int) System.currentTimeMillis()).build()
                        .execute(callBack);
                break;
            case PATCH:
                OkHttpUtils.patch().addHeader("Authorization", "oauth oauth_token=\"" + accessToken + "\"")
                        .url(url).requestBody(createBody(params)).tag(tag)
                        .id((int) System.currentTimeMillis()).build()
                        .execute(callBack);
                break;
        }
    }

    /**
     * Defaults the media type to form-urlencoded, so POST sends params as form fields.
     */
    protected <T> void asynchronousRequestByHeaders(int type, Map headers, String url, Object tag, Map<String, String> params, VmailCallBack callBack) {
        asynchronousRequestByHeaders(type, MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), headers, url, tag, params, callBack);
    }

    /**
     * Uses the same dispatch as asynchronousRequestByType, but the caller supplies all headers.
     * mediaType only matters for POST, and the check is exact string equality. For example,
     * "application/x-www-form-urlencoded;charset=utf-8" without the space does not match, so
     * params are posted as JSON with that media type.
     */
    protected <T> void asynchronousRequestByHeaders(int type, MediaType mediaType, Map headers, String url, Object tag, Map<String, String> params, VmailCallBack callBack) {
        Log.i("BasicProtocol", ">>>> async request url: %s", url);
        switch (type) {
            case GET:
                OkHttpUtils.get().headers(headers).url(url)
                        .params(params).tag(tag)
                        .id((int) System.currentTimeMillis()).build()
                        .execute(callBack);
                break;
            case POST:
                if (mediaType.toString().equals("application/x-www-form-urlencoded; charset=utf-8")) {
                    OkHttpUtils.post().headers(headers).url(url)
                            .params(params).tag(tag)
                            .id((int) System.currentTimeMillis()).build()
                            .execute(callBack);

                } else {
                    OkHttpUtils.postString().headers(headers).url(url).content(JSON.toJSONString(params))
                            .mediaType(mediaType).tag(tag)
                            .id((int) System.currentTimeMillis()).build()
                            .execute(callBack);
                }
                break;
            case PUT:
                OkHttpUtils.put().headers(headers).url(url)
                        .requestBody(createBody(params)).tag(tag)
                        .id((int) System.currentTimeMillis()).build()
                        .execute(callBack);
                break;
            case HEAD:
                OkHttpUtils.head().headers(headers).url(url)
                        .params(params).tag(tag)
                        .id((int) System.currentTimeMillis()).build()
                        .execute(callBack);
                break;
            case DELETE:
                OkHttpUtils.delete().headers(headers).url(url)
                        .requestBody(createBody(params)).tag(tag)
                        .id((int) System.currentTimeMillis()).build()
                        .execute(callBack);
                break;
            case PATCH:
                OkHttpUtils.patch().headers(headers).url(url)
                        .requestBody(createBody(params)).tag(tag).build()
                        .execute(callBack);
                break;
        }
    }

    /**
     * Blocks the calling thread until the response arrives, so on Android it must not run on the
     * main thread. The caller owns the returned Response and should close it. Network failures
     * propagate as exceptions, and an unknown type returns null.
     */
    public Response synchronizationRequestByType(int type, String accessToken, String url, Object tag, Map<String, String> params) throws Exception {
        Response response = null;
        Log.i("BasicProtocol", ">>>> sync1 request url: %s", url);
        switch (type) {
            case GET:
                response = OkHttpUtils.get().addHeader("Authorization", "oauth oauth_token=\"" + accessToken + "\"").url(url)
                        .params(params).tag(tag)
                        .build().execute();
                break;
            case POST:
                response = OkHttpUtils.post().addHeader("Authorization", "oauth oauth_token=\"" + accessToken + "\"").url(url)
                        .params(params).tag(tag)
                        .build().execute();
                break;
            case PUT:
                response = OkHttpUtils.put().addHeader("Authorization", "oauth oauth_token=\"" + accessToken + "\"").url(url)
                        .requestBody(createBody(params)).tag(tag)
                        .build().execute();
                break;
            case HEAD:
                response = OkHttpUtils.head().addHeader("Authorization", "oauth oauth_token=\"" + accessToken + "\"").url(url)
                        .params(params).tag(tag)
                        .build().execute();
                break;
            case DELETE:
                response = OkHttpUtils.delete().addHeader("Authorization", "oauth oauth_token=\"" + accessToken + "\"").url(url)
                        .requestBody(createBody(params)).tag(tag)
                        .build().execute();
                break;
            case PATCH:
                response = OkHttpUtils.patch().addHeader("Authorization", "oauth oauth_token=\"" + accessToken + "\"").url(url)
                        .requestBody(createBody(params)).tag(tag)
                        .build().execute();
                break;
        }
        return response;
    }

    /**
     * Works like synchronizationRequestByType, but with caller-supplied headers. POST here always
     * sends params as form fields, since there is no media type choice.
     */
    public Response synchronizationRequestByHeaders(int type, Map headers, String url, Object tag, Map<String, String> params) throws Exception {
        Response response = null;
        Log.i("BasicProtocol", ">>>> sync2 request url: %s", url);
        switch (type) {
            case GET:
                response = OkHttpUtils.get().headers(headers).url(url)
                        .params(params).tag(tag)
                        .build().execute();
                break;
            case POST:
                response = OkHttpUtils.post().headers(headers).url(url)
                        .params(params).tag(tag)
                        .build().execute();
                break;
            case PUT:
                response = OkHttpUtils.put().headers(headers).url(url)
                        .requestBody(createBody(params)).tag(tag)
                        .build().execute();
                break;
            case HEAD:
                response = OkHttpUtils.head().headers(headers).url(url)
                        .params(params).tag(tag)
                        .build().execute();
                break;
            case DELETE:
                response = OkHttpUtils.delete().headers(headers).url(url)
                        .requestBody(createBody(params)).tag(tag)
                        .build().execute();
                break;
            case PATCH:
                response = OkHttpUtils.patch().headers(headers).url(url)
                        .requestBody(createBody(params)).tag(tag)
                        .build().execute();
                break;
        }
        return response;
    }

    /**
     * 按tag取消请求
     */
    protected void cancelWithTag(Object tag) {
        // Cancels every queued or running request registered with this tag, which is why each
        // request method passes its tag to the builder.
        OkHttpUtils.getInstance().cancelTag(tag);
    }

    /**
     * 构造header
     */
    private HashMap<String, String> prepareHeads(String accessToken) {
        HashMap<String, String> heads = new HashMap<>();
        heads.put("Authorization", "oauth oauth_token=\"" + accessToken + "\"");
        return heads;
    }


    /**
     * Used for PUT, DELETE and PATCH, and every value is serialized as a string: a map of a to 1
     * becomes {"a":"1"}. A null map serializes to the JSON literal null.
     */
    private RequestBody createBody(Map<String, String> params) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mapToJson(params));
    }

    // 将map转换为json字符串
    private String mapToJson(Map<String, String> map) {
        return new Gson().toJson(map);
    }
}
