/*
 * Sends the mail status, recall, single-sign-on and user-info requests through the asynchronous
 * request methods inherited from BasicProtocol. Each public method builds an auth header map with
 * requestHeader, sometimes replaces its Authorization entry with a fresh bearer JWT, and then
 * hands off to requestDataFromServer. That method picks the request style from the account's MFA
 * flag and builds the URL from MailUrls. One shared instance is kept through getInstance, and it
 * holds the Context it was first created with.
 */
package net.cynefen.ares.mail.http.mailwithdraw;

import android.content.Context;

import com.tencent.mars.xlog.Log;

import java.util.HashMap;
import java.util.Map;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.framework.http.BasicProtocol;
import net.cynefen.ares.framework.http.VmailCallBack;

public class MailProtocol extends BasicProtocol {

    Context context;
    public static MailProtocol instance;

    /**
     * The first Context passed wins; later calls return the same instance and ignore their
     * argument. The constructor is public, so other instances can still be made directly.
     */
    public synchronized static MailProtocol getInstance(Context context) {
        if (instance == null) {
            instance = new MailProtocol(context);
        }
        return instance;
    }

    public MailProtocol(Context context) {
        this.context = context;
    }
    /**
     * An MFA account gets the base headers plus an Authorization bearer JWT over its access_token,
     * signed with the device key. Any other account gets only an oauth_token Authorization header
     * built from the raw token.
     */
    protected Map<String,String> requestHeader(Account account, Context context) {
        Map<String,String> map = null;
        if (account.getIsHavemfa()) {
            map = new HashMap<>();
            map.put("access_token", account.getToken());
            Map<String,String> header = getBaseHeaders(context);
            header.put("Authorization", this.getBearerJWT(map,account.getDeviceKey()));
            return header;
        } else {
            Map<String,String> header = new HashMap<>();
            header.put("Authorization","oauth oauth_token=\"" + account.getToken() + "\"");
            return header;
        }
    }

    public void getMailstatus( Account account, String msgid, VmailCallBack responseCallBack) {

        // This empty map goes to requestDataFromServer as the request parameters, not as headers.
        Map<String, String> mapHeader = new HashMap<String,String>();

        Map<String,String> map = requestHeader(account,context);

        Map<String,String> header = new HashMap<String,String>();
        header.put("access_token", account.getToken());

        // For MFA accounts this rebuilds the same JWT that requestHeader already set. For other
        // accounts it replaces the oauth header, but requestDataFromServer ignores the header map
        // on that path anyway.
        String jwt = getBearerJWT(header,account.getDeviceKey());
        map.put("Authorization", jwt);


        requestDataFromServer(account, map, MailUrls.GET_MAIL_STATUS, msgid, mapHeader, responseCallBack);//10001

    }

    public void recallmail( Account account,String msgid,String unique,String copyTo, VmailCallBack responseCallBack) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("emails", copyTo);

        // The unique value is appended to the message id as a query fragment, e.g. msgid "m1" and
        // unique "u9" give "m1&unique=u9". That string is passed on as the format argument to
        // MailUrls.getRequestUrl.
        String format = msgid + "&unique=" + unique;
        Map<String,String> header = requestHeader(account,context);

        Map<String,String> param = new HashMap<String,String>();
        param.put("access_token", account.getToken());

        String jwt = getBearerJWT(param,account.getDeviceKey());
        header.put("Authorization", jwt);

        requestDataFromServer(account, header, MailUrls.RECALL_MAIL,format, map, responseCallBack);//10002

    }

    public void getgeSSO( Account account, VmailCallBack responseCallBack) {

        Map<String, String> map = new HashMap<String, String>();

        String format = "";
        Map<String,String> header = requestHeader(account,context);

        Map<String,String> param = new HashMap<String,String>();
        param.put("access_token", account.getToken());

        String jwt = getBearerJWT(param,account.getDeviceKey());
        header.put("Authorization", jwt);

        requestDataFromServer(account, header, MailUrls.GET_SSO,format, map, responseCallBack);//10003

    }

    public void getUserOtherInfo( Account account, String email, VmailCallBack responseCallBack) {

        Map<String, String> map = new HashMap<String,String>();
        map.put("l", email);

        String format = "";
        // Unlike the other calls, this one sends requestHeader's result unchanged.
        Map<String,String> header = requestHeader(account,context);


        requestDataFromServer(account, header, MailUrls.GET_USER_OTHER_INFO,format, map, responseCallBack);//10004

    }

    /**
     * Null params become an empty map. The model flag is 1 only for recall and SSO and 0
     * otherwise. The request code handed to the callback path is method plus 10000.
     */
    public void requestDataFromServer(Account account, Map<String,String> header, int method, String formatUrl, Map<String, String> map, VmailCallBack callBack) {

        if (map == null) map = new HashMap<String, String>();
        int modelDef = 0;
        if (method == MailUrls.RECALL_MAIL || method == MailUrls.GET_SSO) {
            modelDef = 1;
        }

        try {
            if (!account.getIsHavemfa()) {

                // Non-MFA accounts authenticate by token alone, so the header argument is not used
                // here.
                asynchronousRequestByType(modelDef, account.getToken(), MailUrls.getRequestUrl(method, formatUrl, MailUrls.getBaseUrl()), 10000 + method, map, callBack);
            } else {
                asynchronousRequestByHeaders(modelDef, header, MailUrls.getRequestUrl(method, formatUrl,  MailUrls.getBaseUrl()), method + 10000, map, callBack);

            }
        } catch (Exception e) {
            // Failures are logged and swallowed here, so the callback is not notified from this
            // method.
            Log.e("requestDataFromServer", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }


}
