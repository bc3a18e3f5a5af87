/*
 * Keeps the session alive by sending a ping request to the account's own server under a fixed
 * plugin path, using request code 10001 and no parameters. One instance is shared through
 * getInstance; its constructor is private and it keeps the first Context passed.
 */
package net.cynefen.ares.mail.http.mailwithdraw;

import android.content.Context;

import com.tencent.mars.xlog.Log;

import java.util.HashMap;
import java.util.Map;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.framework.http.BasicProtocol;
import net.cynefen.ares.framework.http.VmailCallBack;

public class Protocol extends BasicProtocol {
    Context context;
    private Protocol(Context context) {
        this.context = context;
    }
    private static Protocol instance;

    public synchronized static Protocol getInstance(Context context) {
        if (instance == null) {
            instance = new Protocol(context);
        }
        return instance;
    }
    /**
     * Builds the same headers as MailProtocol: a signed bearer JWT over the access_token for MFA
     * accounts, or an oauth_token header otherwise. extendToken builds its own headers instead of
     * calling this.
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
   public void extendToken(Account account, VmailCallBack callBack) {
        // Base headers are fetched for both branches, but they are only sent on the MFA path.
        Map<String, String> map = getBaseHeaders(context);
       Map<String,String> param = new HashMap<String,String>();
       if (account.getIsHavemfa()) {
            param.put("access_token", account.getToken());

            // The JWT covers only the access_token and is signed with the account's device key.
            String jwt = getBearerJWT(param,account.getDeviceKey());
            map.put("Authorization", jwt);
            Log.d("url",account.getmServerUrl() + "/plugin/user/jsonapi/?q=ping");
           asynchronousRequestByHeaders(0, map, account.getmServerUrl() + "/plugin/user/jsonapi/?q=ping", 10001, new HashMap<String, String>(), callBack);
       }else {
           Log.d("url",account.getmServerUrl() + "/plugin/user/jsonapi/?q=ping");
           // Without MFA the token itself authenticates the ping, so the base headers built above
           // are discarded.
           asynchronousRequestByType(0, account.getToken(), account.getmServerUrl() + "/plugin/user/jsonapi/?q=ping", 10001, new HashMap<String, String>(), callBack);
       }
    }

}
