/*
 * Calls the disk API of DiscProtocol against ApiStandIn, an in-process server filled through
 * StandInData with one domain and one user. The setup signs the user in, copies the access token,
 * device key and server URL into an Account made default, and clears the static DISK_BASE_URL. One
 * test takes a disk token and then creates a folder, uploads into it, lists it and reads its path;
 * the other gets the token through userAuth with a password. Each call hands its result to an
 * Answer, whose await runs the main looper until a body arrives or 10 seconds pass, then parses it
 * as JSON.
 */
package net.cynefen.ecloud.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.constant.GlobalConstants;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.stubs.server.ApiStandIn;
import net.cynefen.stubs.server.StandInData;

import okhttp3.Call;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiscProtocolTest {

    private final StandInData data = new StandInData();
    private ApiStandIn server;
    private Account account;

    @Before
    public void start() throws Exception {
        server = new ApiStandIn(data);
        server.start();
        data.addDomain("sinolab.com", "127.0.0.1", 1, "127.0.0.1", 1);
        data.addUser("ada@sinolab.com", "pw", "Ada");
        StandInData.Token token = data.signIn("ada@sinolab.com", "pw");
        Context context = RuntimeEnvironment.getApplication();
        account = new Account(context, "ada@sinolab.com");
        account.setToken(token.accessToken);
        account.setDeviceKey(token.deviceKey);
        // The first test goes through getToken with the MFA flag set; the second switches it off.
        account.setIsHavemfa(true);
        account.setmServerUrl(server.url());
        AccountManager.getInstance(context).addAccount(account);
        AccountManager.getInstance(context).setDefaultAccount(account);
        // A static value, cleared here so none from an earlier test carries over.
        GlobalConstants.DISK_BASE_URL = null;
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void diskCallsAreAnsweredWithTheDiskToken() throws Exception {
        Answer token = new Answer();
        DiscProtocol.getInstance().getToken(account, RuntimeEnvironment.getApplication(), token);
        String diskToken = token.await().getString("access_token");

        Answer folder = new Answer();
        DiscProtocol.getInstance().postaddfile(diskToken, "0", "Reports", folder);
        // The new folder's id from data.id is the parent used by the upload, the listing and the
        // path lookup.
        int folderId = folder.await().getJSONObject("data").getIntValue("id");
        Answer file = new Answer();
        DiscProtocol.getInstance().postuploadfile(diskToken, String.valueOf(folderId), "2048", "q3.pdf", file);
        file.await();

        Answer list = new Answer();
        DiscProtocol.getInstance().getFilelist(diskToken, String.valueOf(folderId), "1", list);
        // The listing of the folder has to hold the uploaded file as its first entry.
        assertEquals("q3.pdf", list.await().getJSONArray("data").getJSONObject(0).getString("name"));
        Answer path = new Answer();
        DiscProtocol.getInstance().getFilepath(diskToken, String.valueOf(folderId), path);
        // The path of the folder starts with the folder itself.
        assertEquals("Reports", path.await().getJSONArray("data").getJSONObject(0).getString("name"));
    }

    @Test
    public void passwordSignInGivesADiskToken() throws Exception {
        data.addDiskFile(data.user("ada@sinolab.com"), 0, "Reports", true, 0);
        // The account is switched to no MFA with its password set before userAuth signs in.
        account.setIsHavemfa(false);
        account.setPassword("pw");
        Answer auth = new Answer();
        DiscProtocol.getInstance().userAuth(account, auth);
        Answer list = new Answer();
        DiscProtocol.getInstance().getFilelist(auth.await().getString("access_token"), "0", "1", list);
        assertEquals("Reports", list.await().getJSONArray("data").getJSONObject(0).getString("name"));
    }

    private static class Answer extends VmailCallBack<String> {
        /**
         * Written by the callbacks and read by await's loop; volatile makes the write visible
         * across threads.
         */
        private volatile String body;

        @Override
        public String parseNetworkResponse(Response response, int id) throws Exception {
            return response.body().string();
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            // Errors are turned into a JSON body, so await returns an object carrying the message
            // instead of waiting out its time.
            body = "{\"error\":\"" + e.getMessage() + "\"}";
        }

        @Override
        public void onResponse(String response, int id) {
            body = response;
        }

        JSONObject await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            // Polls every 20 ms for up to 10 seconds.
            while (body == null && System.currentTimeMillis() < end) {
                // Idles the main looper so callbacks posted to it can run and set the body.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return JSON.parseObject(body);
        }
    }
}
