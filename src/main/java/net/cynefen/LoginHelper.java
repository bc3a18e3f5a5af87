package net.cynefen;

import com.pelvora.push.Push;
import com.tencent.mars.xlog.Log;

import java.util.concurrent.TimeUnit;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.model.MailAccount;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The sign-in steps that LoginActivity shares: probing a server address, filling a mail
 * account's IMAP/SMTP settings and storing a signed-in account.
 */
public class LoginHelper {

    private static final String TAG = "LoginHelper";

    /**
     * Blocking GET of the address (5 s read timeout); true only for a 200 answer.
     */
    public static boolean fetchServerUrlActive(String serverurl) {
        Log.i(TAG, ">>>> fetchServerUrlActive url " + serverurl);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(5, TimeUnit.SECONDS);
        Request request = new Request.Builder().url(serverurl).get().build();
        Call call = builder.build().newCall(request);
        try (Response response = call.execute()) {
            return response.code() == 200;
        } catch (Exception e) {
            Log.e(TAG, ">>>> fetchServerUrlActive failed " + e.getMessage());
            return false;
        }
    }

    /**
     * Gives the mail account the IMAP and SMTP servers of the server map in use, with its address
     * as the user of both.
     */
    public static void fetchServerSetting(MailAccount mailAccount) {
        ServerConfig config = ServerConfig.getInstance();
        if (config.getImap() != null) {
            mailAccount.setImap(config.getImap().getHost(), mailAccount.getEmail(), config.getImap().getPort(),
                    MailAccount.Security.parseValue(config.getImap().getSsl()));
        }
        if (config.getSmtp() != null) {
            mailAccount.setSmtp(config.getSmtp().getHost(), mailAccount.getEmail(), config.getSmtp().getPort(),
                    MailAccount.Security.parseValue(config.getSmtp().getSsl()));
        }
    }

    /**
     * After the IMAP/SMTP check: keeps the checked mail settings and stores the account as the
     * default one.
     */
    public static void accountLoginSuccess(MailAccount mailAccount, Account account) {
        account.setIstoken(true);
        MailChatApplication context = MailChatApplication.getInstance();
        // the IMAP check accepted this sign-in
        account.setIsAuthenticated(true);
        MailManager.getInstance(context).saveMailServerSetting(mailAccount, account);
        AccountManager.getInstance(context).setDefaultAccount(account);
        // the device gets this account's pushes
        Push.addTag(account.getEmail());
        Push.defaultTag(account.getEmail());
    }
}
