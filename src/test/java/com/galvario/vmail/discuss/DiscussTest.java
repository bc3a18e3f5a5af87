package com.galvario.vmail.discuss;

import static net.cynefen.ui.SignInDriver.EMAIL;
import static net.cynefen.ui.SignInDriver.PASSWORD;
import static net.cynefen.ui.SignInDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.galvario.vmail.discuss.db.base.DbManager;
import com.galvario.vmail.discuss.model.Dialog;
import com.galvario.vmail.discuss.model.Messages;
import com.galvario.vmail.discuss.service.DiscussServices;
import com.galvario.vmail.discuss.ui.DiscussActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.mmkv.GMMKV;
import net.cynefen.stubs.server.StandInData;
import net.cynefen.ui.SignInDriver;
import net.cynefen.ui.activity.LoginActivity;
import net.cynefen.ui.activity.MainActivity;

import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The chat module as the main screen starts it: the IM server's long poll run by DiscussServices
 * against the stand-in, the conversation list of the IM tab, the chat screen and the unread count
 * on the tab.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DiscussTest {

    private static final String BOB = "bob@sinolab.com";
    /**
     * One conversation id, used by the seeded conversation, the send helper, the database reads,
     * the notification lookup and the intent extra checks.
     */
    private static final String VID = "vid-budget";

    private SignInDriver driver;
    private Application app;
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private ServiceController<DiscussServices> service;

    @Before
    public void start() throws Exception {
        driver = new SignInDriver().start();
        app = RuntimeEnvironment.getApplication();
        // Sets the stored "isagree" flag and removes the saved default account e-mail, so that
        // sign-in decides the account rather than state left over from an earlier test.
        GMMKV.encode("isagree", true);
        GMMKV.remove(AccountManager.KEY_DEFAULT_ACCOUNTEMAIL);
        driver.data.addUser(BOB, "builder", "Bob");
        // The conversation has both the signed-in user and the second member, plus one message
        // from that member. Tests that expect one list row, or one chat message on opening, rely
        // on this seed.
        StandInData.Conversation conversation = driver.data.addConversation(VID, "Budget 2027", "Please look at the figures",
                BOB, "Bob", 1767225600000L, Arrays.asList(EMAIL, BOB));
        driver.data.addMessage(conversation.vid, BOB, "The figures are in", "m-1", new JSONArray());
    }

    /**
     * The service's long poll never ends: with the servers gone, its last requests fail and their
     * callbacks stay in this test's main looper, which ends with the test, so no poll of this test
     * reaches the next one's servers.
     */
    @After
    public void stop() {
        driver.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void conversationsFromTheServerAreListedOnTheImTabsFirstOpening() throws Exception {
        RecyclerView list = openConversationList();
        SignInDriver.screenshot(main, new File("target/screenshots/im.png"));

        // Only one conversation is seeded, so the first child is its row: the title fills the
        // sender view and the seeded text fills the subject view.
        View row = list.getChildAt(0);
        assertEquals("Budget 2027", text(row, R.id.text_maildisscuss_item_sender));
        assertEquals("Please look at the figures", text(row, R.id.text_maildisscuss_item_subject));
        // The sender is checked in the stored dialog, because the row shows the title instead.
        assertEquals(BOB, dialog().getFrom());
    }

    @Test
    public void messageOfAnotherMemberCountsAsUnreadOnTheTab() throws Exception {
        RecyclerView list = openConversationList();

        // The message goes over the second member's own session, so the app can learn of it only
        // through the service's long poll.
        send(BOB, "builder", "Shall we meet?");

        TextView unread = main.findViewById(net.cynefen.ares.app.R.id.tab_unread);
        // Both the tab badge and the row's counter are awaited, since they are updated separately
        // once the poll stores the message.
        waitFor(() -> "1".equals(unread.getText().toString()));
        assertEquals(View.VISIBLE, unread.getVisibility());
        waitFor(() -> "1".equals(text(list.getChildAt(0), R.id.text_maildisscuss_item_unread)));
    }

    @Test
    public void messageSentInTheChatReachesTheServerAndTheChat() throws Exception {
        DiscussActivity chat = openChat();
        ListView messages = chat.findViewById(R.id.conversation_list);
        // The chat pulls the seeded message when it opens, so one row is there before anything is
        // sent.
        waitFor(() -> messages.getCount() == 1);

        ((TextView) chat.findViewById(R.id.et_chat)).setText("Yes, thanks");
        chat.findViewById(R.id.btn_send).performClick();

        // A second row appears only after the send round trip, so the server's copy is checked
        // after this wait.
        waitFor(() -> messages.getCount() == 2);
        List<StandInData.ChatMessage> stored = driver.data.conversation(VID).messages;
        assertEquals(EMAIL, stored.get(1).from);
        assertEquals("Yes, thanks", stored.get(1).text);
        // A chat row is a string joining the sender's short name and the text with a colon and a
        // space.
        assertEquals("ada: Yes, thanks", messages.getItemAtPosition(1));
        // the messages of the open conversation (the one pulled on opening, the one sent) count
        // in its total, not as unread
        waitFor(() -> dialog().getTotal() == 2);
        assertEquals(0, dialog().getUnread());
    }

    @Test
    public void messageOfASenderWithoutDomainIsShownUnderItsId() throws Exception {
        // Stored before the chat opens, so it is pulled along with the seeded message. Their order
        // is not asserted, only that the sender without a domain is shown by its id unchanged.
        driver.data.addMessage(VID, "helpdesk", "Figures checked", "m-3", new JSONArray());
        ListView messages = openChat().findViewById(R.id.conversation_list);

        waitFor(() -> messages.getCount() == 2);
        assertTrue(Arrays.asList(messages.getItemAtPosition(0), messages.getItemAtPosition(1))
                .contains("helpdesk: Figures checked"));
    }

    @Test
    public void messageAfterTheScreenWasPausedAndResumedIsNotNotified() throws Exception {
        openConversationList();
        // Pausing and then resuming leaves the screen in the foreground, which is the case where a
        // new message must not raise a notification.
        mainController.pause().resume();

        send(BOB, "builder", "Still there?");

        // Waiting for the stored message first proves the poll delivered it, so the
        // zero-notification check cannot pass merely because it ran early.
        waitFor(() -> messages().size() == 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void stoppedServiceNoLongerPollsTheServer() throws Exception {
        openConversationList();
        // Destroying the service must end the poll; the idle afterwards runs whatever callbacks
        // were already queued.
        service.destroy();
        idle(1500);

        send(BOB, "builder", "Anyone?");

        // Two seconds of draining the looper gives a live poll time to store the message, so an
        // empty table shows polling has stopped.
        idle(2000);
        assertEquals(0, messages().size());
    }

    @Test
    public void messageWhileTheAppIsInTheBackgroundIsNotifiedAndOpensTheChat() throws Exception {
        openConversationList();
        // Pause and then stop put the main screen in the background, the state in which an
        // incoming message is notified.
        mainController.pause().stop();

        send(BOB, "builder", "Call me back");

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).size() == 1);
        // The notification is looked up by the conversation id's hashCode, which is the id it was
        // posted under.
        Notification notification = shadowOf(notifications).getNotification(VID.hashCode());
        assertEquals("Call me back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("vmail_local", notification.getChannelId());
        // The notification's content intent must open the chat screen for this conversation,
        // passing its id as the "Vid" extra.
        Intent chat = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DiscussActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(VID, chat.getStringExtra("Vid"));
    }

    @Test
    public void eachFileOfAMessageIsStoredAsItsOwnMessage() throws Exception {
        openConversationList();

        // Empty text with two files. Each file's bytes travel as an unwrapped Base64 string inside
        // the JSON array.
        send(BOB, "builder", "", JSONArray.of(
                JSONObject.of("name", "plan.png", "type", "image/png", "data", Base64.encodeToString(new byte[]{1, 2}, Base64.NO_WRAP)),
                JSONObject.of("name", "notes.txt", "type", "text/plain", "data", Base64.encodeToString("notes".getBytes(), Base64.NO_WRAP))));

        waitFor(() -> messages().size() == 2);
        List<Messages> stored = messages();
        // The database query's order is not relied on; sorting by unique id puts the att0 entry
        // before the att1 entry.
        stored.sort((a, b) -> a.getUniqueid().compareTo(b.getUniqueid()));
        assertEquals(VID + "2att0", stored.get(0).getUniqueid());
        assertEquals("IMAGE", stored.get(0).getType());
        // The stored attachment is a file path, and that file's bytes must equal the bytes that
        // were sent.
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(new File(stored.get(0).getAttachment()).toPath()));
        assertEquals(VID + "2att1", stored.get(1).getUniqueid());
        assertEquals("FILE", stored.get(1).getType());
        assertEquals("notes", new String(Files.readAllBytes(new File(stored.get(1).getAttachment()).toPath())));
    }

    @Test
    public void staleSessionIsReplacedByOneNewSession() throws Exception {
        signInToMain();
        Account account = AccountManager.getInstance(app).getDefaultAccount();
        // The session id is saved to the account and handed to the chat manager before the service
        // starts, so the service's first poll uses it.
        account.setSid("stale-session");
        account.saveOrUpdate();
        DiscussManager.getInstance().setDiscussParams(account, app);

        startService();

        // The manager's session id changing away from the stale value shows the service opened a
        // new session.
        waitFor(() -> !"stale-session".equals(DiscussManager.getInstance().getSID()));
        // The replacement session is also written to the stored account, so reloading the default
        // account gives the same id.
        assertEquals(DiscussManager.getInstance().getSID(), AccountManager.getInstance(app).reLoadDefaultAccount().getSid());
        // the stale session is not polled again, so no further sessions are opened
        idle(3000);
        // Three more seconds of looper time without a second session shows the stale id was not
        // polled again, which would open another session.
        assertEquals(1, driver.api.chatSessions());
    }

    /**
     * Signs in, opens the IM tab once, before the chat service the main screen asked for has
     * started, and starts it: the tab's own request finds no session, and its list shows the
     * conversations the service asks for once it has signed in on its session.
     */
    private RecyclerView openConversationList() throws Exception {
        signInToMain();
        ViewGroup tabs = main.findViewById(net.cynefen.ares.app.R.id.main_tab_bar);
        // The IM tab is the second child of the tab bar.
        tabs.getChildAt(1).performClick();
        // The service is created from the start intent the main screen queued, and creating it is
        // what begins its poll.
        startService();
        RecyclerView list = main.findViewById(R.id.contact_list);
        waitFor(() -> {
            // The list is measured and laid out at 1080 by 1920 on every try, so a row bound by
            // the adapter becomes a child view that the test can read.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > 0;
        });
        // Exactly one row, matching the single seeded conversation.
        assertEquals(1, list.getChildCount());
        return list;
    }

    private DiscussActivity openChat() throws Exception {
        RecyclerView list = openConversationList();
        list.getChildAt(0).performClick();
        // Idling runs the click's posted work, so the activity start is recorded before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VID, intent.getStringExtra("Vid"));
        // The chat screen is built from the very intent the click started, so it receives the same
        // "Vid" extra.
        return Robolectric.buildActivity(DiscussActivity.class, intent).setup().get();
    }

    /**
     * Runs the main looper for the given time.
     */
    private static void idle(long millis) throws InterruptedException {
        // Uses wall-clock time rather than looper time, because HTTP replies arrive on other
        // threads. The loop keeps draining the main looper, sleeping 20 ms between passes, until
        // the span ends.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void signInToMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        driver.signIn(login, EMAIL, PASSWORD);
        // Sign-in finishes asynchronously, and the login screen starting the next activity marks
        // its end.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The main screen is built from the login's started intent, and its controller is kept so
        // tests can pause, stop or resume it.
        mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        main = mainController.get();
    }

    private void startService() {
        // getNextStartedService takes the queued start off the queue, so this can be called only
        // once for each start the main screen requested.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DiscussServices.class.getName(), intent.getComponent().getClassName());
        service = Robolectric.buildService(DiscussServices.class, intent).create();
    }

    private static Dialog dialog() {
        // The query is subscribed on the IO scheduler and blocked on for its result, which keeps
        // the database read off the main thread.
        return DbManager.getInstance().getRoomDB().dialogDao().getConversation(VID).subscribeOn(Schedulers.io()).blockingGet();
    }

    private static List<Messages> messages() {
        return DbManager.getInstance().getRoomDB().messagesDao().singleMessagesWithVID(VID).subscribeOn(Schedulers.io()).blockingGet();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Another member's client: a session of its own on the stand-in, signed in with the
     * password, sending a message to the conversation.
     */
    private void send(String email, String password, String text) throws Exception {
        // Sends a text-only message with an empty file array.
        send(email, password, text, new JSONArray());
    }

    private void send(String email, String password, String text, JSONArray files) throws Exception {
        String base = driver.api.url() + "/vmail/io/message/";
        // A connect call's reply carries the new session id inside its "D" object, and the calls
        // below use that id.
        String sid = JSON.parseObject(call(base + "?a=connect", null)).getJSONObject("D").getString("sid");
        // Signs the session in by publishing an "auth" call that carries the member's e-mail and
        // password.
        call(base + "?a=pub&sid=" + sid, JSONArray.of(JSONObject.of("U", "AUTH_1", "F", "auth",
                "A", JSONArray.of("password", email, password))).toJSONString());
        // Publishes "send_message" to the seeded conversation with the text, the files and the
        // remaining fixed arguments.
        call(base + "?a=pub&sid=" + sid, JSONArray.of(JSONObject.of("U", "SEND_1", "F", "send_message",
                "A", JSONArray.of(VID, text, files, "m-2", new JSONArray(), new JSONArray()))).toJSONString());
    }

    private static String call(String url, String body) throws Exception {
        Request.Builder request = new Request.Builder().url(url);
        // A null body makes this a GET; any other body is posted as JSON.
        if (body != null) {
            request.post(RequestBody.create(body, MediaType.parse("application/json")));
        }
        // try-with-resources closes the response once its body has been read into a string.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }
}
