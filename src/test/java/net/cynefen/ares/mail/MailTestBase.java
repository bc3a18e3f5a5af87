/*
 * Before each test, resets the app's singletons and FileProvider's root cache by reflection. It
 * then starts GreenMail with authentication disabled and registers an account that points at it,
 * with fixed special folder paths. Subclasses use the shared fields and helpers that plant mails
 * in server folders, read server subjects, load folders and mails through MailManager and wait on
 * asynchronous callbacks. After each test GreenMail is stopped.
 */
package net.cynefen.ares.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jakarta.activation.DataHandler;
import jakarta.activation.FileDataSource;
import jakarta.mail.Message;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.mail.core.MailActionCallback;
import net.cynefen.ares.mail.core.MailProgressCallback;
import net.cynefen.ares.mail.core.MailUpdateCallback;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailFolder;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts GreenMail (IMAP + SMTP on free localhost ports, login checks off) and an account whose
 * server config points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MailTestBase {
    /**
     * ME is the account's own address and GreenMail user; BOB is a sender, and becomes a user only
     * where a test creates him.
     */
    protected static final String ME = "me@localhost";
    protected static final String BOB = "bob@localhost";

    protected GreenMail greenMail;
    protected GreenMailUser me;
    protected Context context;
    protected Account account;
    protected MailManager manager;
    protected MailAccount mailAccount;

    @Before
    public void startServer() throws Exception {
        // Each listed class keeps a static sInstance. Nulling it forces a fresh instance, bound to
        // this test's application and server, instead of one left from an earlier test.
        for (String singleton : new String[]{"net.cynefen.ares.mail.MailManager", "net.cynefen.ares.mail.db.MailDbApi",
                "net.cynefen.ares.mail.api.K9Api", "net.cynefen.ares.mail.api.MaApi", "net.cynefen.ares.framework.db.StorageManager",
                "net.cynefen.ares.framework.contact.BaseContactManager"}) {
            Field field = Class.forName(singleton).getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // FileProvider keeps each authority's roots, which are in an earlier test's app folders
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        greenMail = new GreenMail(new ServerSetup[]{new ServerSetup(freePort(), "127.0.0.1", "imap"),
                new ServerSetup(freePort(), "127.0.0.1", "smtp")});
        greenMail.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        greenMail.start();
        // The returned user is kept in me for serverFolder and the host manager calls.
        me = greenMail.setUser(ME, ME, "secret");

        context = RuntimeEnvironment.getApplication();
        account = newAccount(ME, greenMail.getImap().getPort());
        // The account is registered with AccountManager, then wrapped by MailManager.getAccount
        // into the MailAccount the tests use.
        AccountManager.getInstance(context).addAccount(account);
        manager = MailManager.getInstance(context);
        mailAccount = manager.getAccount(account);
        // Paths in the order inbox, outbox, sent, drafts, trash, junk. They are saved so later
        // loads see them; tests that need discovery blank them again.
        mailAccount.setFolders("INBOX", "待发送", "Sent", "Drafts", "Trash", "Junk");
        mailAccount.save();
    }

    @After
    public void stopServer() {
        greenMail.stop();
    }

    /**
     * Both protocols point at 127.0.0.1. Only the IMAP port is a parameter, so a test can aim at a
     * stopped server, while SMTP always uses GreenMail's port. The password matches the one
     * GreenMail users get here.
     */
    protected Account newAccount(String email, int imapPort) {
        Account account = new Account(context, email);
        account.setPassword("secret");
        account.setIsAuthenticated(true);
        ServerConfig config = new ServerConfig();
        config.setImap(new ServerConfig.MailServer());
        config.getImap().host = "127.0.0.1";
        config.getImap().port = imapPort;
        config.setSmtp(new ServerConfig.MailServer());
        config.getSmtp().host = "127.0.0.1";
        config.getSmtp().port = greenMail.getSmtp().getPort();
        account.setConfig(config);
        return account;
    }

    /**
     * Binding port 0 makes the system assign a free port, which is released again for GreenMail to
     * take.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Puts a mail from "from" into the server folder of the account's user, with an optional
     * attachment.
     */
    protected void deliver(String folder, String from, String subject, String text, File attachment) throws Exception {
        MimeMessage message = new MimeMessage(greenMail.getImap().createSession());
        // The display name is the part before @ in upper case, so bob@localhost shows as BOB, as
        // the contact test expects.
        message.setFrom(new InternetAddress(from, from.substring(0, from.indexOf('@')).toUpperCase()));
        message.setRecipients(Message.RecipientType.TO, ME);
        message.setSubject(subject);
        // Without an attachment the message is a single text part. With one, it is a multipart of
        // the text and then the file, named after the file.
        if (attachment == null) {
            message.setText(text);
        } else {
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart body = new MimeBodyPart();
            body.setText(text);
            MimeBodyPart file = new MimeBodyPart();
            file.setDataHandler(new DataHandler(new FileDataSource(attachment)));
            file.setFileName(attachment.getName());
            multipart.addBodyPart(body);
            multipart.addBodyPart(file);
            message.setContent(multipart);
        }
        // saveChanges fills in headers such as Message-ID and the content types before the message
        // is stored.
        message.saveChanges();
        serverFolder(folder).store(message);
    }

    protected com.icegreen.greenmail.store.MailFolder serverFolder(String name) throws Exception {
        com.icegreen.greenmail.imap.ImapHostManager host = greenMail.getManagers().getImapHostManager();
        com.icegreen.greenmail.store.MailFolder folder = host.getFolder(me, name);
        // Creates the mailbox on first use, so tests can ask for a folder that does not yet exist.
        return folder != null ? folder : host.createMailbox(me, name);
    }

    protected List<String> serverSubjects(String folder) throws Exception {
        List<String> subjects = new ArrayList<>();
        for (StoredMessage message : serverFolder(folder).getMessages()) {
            subjects.add(message.getMimeMessage().getSubject());
        }
        return subjects;
    }

    /**
     * The account's folders as loadFolders stores them, with the one of the given type.
     */
    protected MailFolder loadFolder(MailFolder.Type type) {
        // Loads folders with true as the second argument and returns the first of the given type,
        // failing the test if there is none.
        Waiter<List<MailFolder>> folders = new Waiter<>();
        manager.loadFolders(mailAccount, true, folders);
        for (MailFolder folder : folders.await()) {
            if (folder.getType() == type) {
                return folder;
            }
        }
        throw new AssertionError("no folder " + type);
    }

    protected List<Mail> loadMails(MailFolder folder) {
        Waiter<List<Mail>> mails = new Waiter<>();
        // The count of 20 is the same one the tests use for their synchronous reads.
        manager.loadMails(mailAccount, folder, 20, mails);
        return mails.await();
    }

    protected static Mail bySubject(List<Mail> mails, String subject) {
        for (Mail mail : mails) {
            if (subject.equals(mail.getSubject())) {
                return mail;
            }
        }
        throw new AssertionError("no mail " + subject + " in " + mails);
    }

    /**
     * Polls every 50 ms for up to 10 seconds and fails the test once time runs out; a condition
     * that throws ends the wait with that exception.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(50);
        }
    }

    /**
     * Collects what a MailManager callback hears; await returns the success value or fails.
     */
    protected static class Waiter<T> implements MailActionCallback<T>, MailUpdateCallback<T>, MailProgressCallback<T> {
        /**
         * Counted down by the first success or failure. Later calls still overwrite the fields but
         * never block.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        public volatile T result;
        public volatile String error;
        public volatile String message;
        public final List<Integer> progress = new ArrayList<>();
        public volatile boolean canceled;
        /**
         * -1 turns it off; otherwise canceled turns on at the first progress value at or above it.
         */
        public volatile int cancelAtProgress = -1;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            done.countDown();
        }

        @Override
        public void onFailure(String error, String message) {
            this.error = error;
            this.message = message;
            done.countDown();
        }

        @Override
        public void onUpdate(int time) {
        }

        @Override
        public void onRefresh(T result) {
        }

        @Override
        public synchronized void onProgress(int value) {
            progress.add(value);
            if (cancelAtProgress >= 0 && value >= cancelAtProgress) {
                canceled = true;
            }
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setCanceled(boolean canceled) {
            this.canceled = canceled;
        }

        public T await() {
            awaitDone();
            // Passes only when no error arrived; the failure message is shown in the assertion
            // text.
            assertEquals("failure: " + message, null, error);
            return result;
        }

        public String awaitFailure() {
            awaitDone();
            assertTrue("expected a failure", error != null);
            return error;
        }

        private void awaitDone() {
            try {
                // A 20-second bound makes a callback that never comes fail the test instead of
                // hanging it.
                assertTrue("callback not called in time", done.await(20, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
