/*
 * Base class for the CalDAV tests. Before each test it resets by reflection the singletons
 * EventsDatabase and BaseContactManager, clears the static WebDAV URL and ProtocolCalDAV's path,
 * starts CalDavStandIn and an SMTP-only GreenMail, and registers an account pointing at both as
 * the default. Subclasses read the server's items through serverEvents, build iCalendar text with
 * ics, get an Activity from activity(), and poll with waitFor. An uncaught error on any thread is
 * stored in threadError and becomes the cause of a waitFor timeout.
 */
package net.cynefen.caldav;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.Callable;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.framework.constant.GlobalConstants;
import net.cynefen.caldav.network.ProtocolCalDAV;
import net.cynefen.stubs.server.CalDavStandIn;
import net.cynefen.stubs.server.StandInData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the CalDAV stand-in and GreenMail (SMTP, login checks off) on free localhost ports and
 * makes an account pointing at both the default account.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CalDavTestBase {
    protected static final String ME = "me@localhost";
    protected static final String BOB = "bob@localhost";

    /**
     * The same data backs calDav and serverEvents, so tests can put or read items on the server
     * directly.
     */
    protected StandInData data;
    protected CalDavStandIn calDav;
    protected GreenMail greenMail;
    protected Context context;
    protected Account account;
    /**
     * What a background thread of the code under test died of.
     */
    protected static volatile Throwable threadError;

    @Before
    public void startServers() throws Exception {
        Field database = Class.forName("net.cynefen.caldav.databases.EventsDatabase").getDeclaredField("sInstance");
        database.setAccessible(true);
        // An open Room database is closed before the field is nulled, so the next getInstance
        // builds a fresh one for this test.
        if (database.get(null) != null) {
            ((androidx.room.RoomDatabase) database.get(null)).close();
        }
        database.set(null, null);
        // Replaces the default handler for every thread, so a background failure is recorded
        // instead of being lost.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> threadError = error);
        Field contacts = Class.forName("net.cynefen.ares.framework.contact.BaseContactManager").getDeclaredField("sInstance");
        contacts.setAccessible(true);
        // Nulling the contact manager's instance drops contacts a previous test added.
        contacts.set(null, null);
        GlobalConstants.BASE_WEBDAV_URL = null;
        // Both start unset, so discovery tests begin with no calendar address.
        ProtocolCalDAV.getInstance().setBaseCalDavPath(null);

        data = new StandInData();
        data.addUser(ME, "secret", "Me");
        data.addUser(BOB, "secret", "Bob");
        calDav = new CalDavStandIn(data);
        calDav.start();
        // GreenMail runs only SMTP, on a free port of the loopback address.
        greenMail = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", "smtp"));
        // With authentication off, GreenMail accepts the account's SMTP login whatever the
        // password.
        greenMail.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        greenMail.start();

        context = RuntimeEnvironment.getApplication();
        account = new Account(context, ME);
        account.setPassword("secret");
        account.setNickName("Me");
        account.setIsAuthenticated(true);
        ServerConfig config = new ServerConfig();
        config.setImap(new ServerConfig.MailServer());
        config.getImap().host = "127.0.0.1";
        // No IMAP server is started here; the port is only a free number.
        config.getImap().port = freePort();
        config.setSmtp(new ServerConfig.MailServer());
        config.getSmtp().host = "127.0.0.1";
        config.getSmtp().port = greenMail.getSmtp().getPort();
        // The account's CalDAV address is the started server's URL.
        config.setCaldav(calDav.url());
        account.setConfig(config);
        AccountManager.getInstance(context).addAccount(account);
        // The account is registered and made the default, which the code under test reads.
        AccountManager.getInstance(context).setDefaultAccount(account);
    }

    @After
    public void stopServers() {
        greenMail.stop();
        calDav.stop();
    }

    protected Map<String, String> serverEvents() {
        return CalDavStandIn.store(data);
    }

    /**
     * The stored iCalendar text of an event, its folded lines joined again.
     */
    protected String serverEvent(String name) {
        String ics = serverEvents().get(CalDavStandIn.calendarPath(ME) + name);
        // Unfolds lines by removing each CRLF followed by a space, so "SUMMARY:Lu\r\n nch" becomes
        // "SUMMARY:Lunch"; a missing item gives null.
        return ics == null ? null : ics.replace("\r\n ", "");
    }

    protected String calendarUrl() {
        // The full address discovery should find: the server URL plus ME's calendar path.
        return calDav.url() + CalDavStandIn.calendarPath(ME);
    }

    /**
     * What the discovery stores: the calendar's address.
     */
    protected void discovered() {
        ProtocolCalDAV.getInstance().setBaseCalDavPath(calendarUrl());
    }

    protected static String ics(String uid, String title, String extraLines) {
        // Every item gets the same one-hour start and end and METHOD:REQUEST; extraLines must end
        // in CRLF, or be empty, so END:VEVENT starts its own line.
        return "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nMETHOD:REQUEST\r\nBEGIN:VEVENT\r\nUID:" + uid + "\r\n"
                + "DTSTART:20261220T090000Z\r\nDTEND:20261220T100000Z\r\nSUMMARY:" + title + "\r\n" + extraLines
                + "END:VEVENT\r\nEND:VCALENDAR\r\n";
    }

    protected Activity activity() {
        // A plain Activity through setup, for helpers that need one.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Waits for the condition, running the main looper's tasks meanwhile.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 seconds; each pass runs the main looper's posted tasks, so UI work
        // the code posts can run, then sleeps 50 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            ShadowLooper.idleMainLooper();
            if (System.currentTimeMillis() > end) {
                // The timeout carries threadError as its cause, or null if no thread died.
                throw new AssertionError("condition not met in time", threadError);
            }
            Thread.sleep(50);
        }
    }

    private static int freePort() throws Exception {
        // Binding port 0 lets the system pick a free port, and try-with-resources closes the
        // socket again before the port number is returned.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
