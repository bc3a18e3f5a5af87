/*
 * Runs MailManager end to end against the GreenMail server and account that MailTestBase sets up.
 * It covers login, folder discovery and administration, sync and paging, single mails and EML
 * files, flags, moves and deletes, search, attachments, sending, listeners and pushed mail. Most
 * calls report through a Waiter, whose await blocks until the callback and fails the test on an
 * error. Results are compared with the server's own mailboxes, read through GreenMail's host
 * manager. Where the server work can finish after the callback, waitFor polls the server state
 * instead of asserting at once.
 */
package net.cynefen.ares.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.icegreen.greenmail.store.StoredMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jakarta.mail.Flags;

import net.cynefen.ares.framework.MailChatException;
import net.cynefen.ares.mail.core.MailListener;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailAddressBean;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ares.mail.model.MailBean;
import net.cynefen.ares.mail.model.MailFolder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Each test runs one of MailManager's jobs against GreenMail, the way the app calls it.
 */
public class MailManagerTest extends MailTestBase {

    @Test
    public void loginChecksTheServerAndMapsTheFailureToATip() throws Exception {
        final Waiter<MailAccount> ok = new Waiter<>();
        manager.login(account, controller(ok));
        assertEquals(ME, ok.await().getEmail());

        // A closed port: the tip comes from the "connection refused" text.
        greenMail.getImap().stopService();
        final Waiter<MailAccount> refused = new Waiter<>();
        manager.login(newAccount("other@localhost", greenMail.getImap().getPort()), controller(refused));
        // The tip is read only after onLoginFail has fired, so the manager must set it before
        // reporting the failure.
        refused.awaitFailure();
        assertEquals(context.getString(R.string.login_fail_tip_cannot_connect_server), manager.getCurrentLoginMainTip());
    }

    @Test
    public void refusedLoginDuringSyncGives401AndUnauthenticates() throws Exception {
        // The inbox is loaded while authentication is still off, so folder loading succeeds and
        // only the later sync meets the wrong password.
        MailFolder inbox = loadFolder(MailFolder.Type.INBOX);
        // GreenMail starts with authentication disabled; enabling it here makes the changed
        // password count.
        greenMail.getManagers().getUserManager().setAuthRequired(true);
        account.setPassword("wrong");
        Waiter<List<Mail>> sync = new Waiter<>();
        manager.loadMails(mailAccount, inbox, 20, sync);
        // A rejected login during sync is expected to fail with code 401 and clear the account's
        // authenticated flag.
        assertEquals("401", sync.awaitFailure());
        assertFalse(mailAccount.isAuthenticated());
    }

    /**
     * Adapts the login controller to a Waiter: success and failure complete it. The settings hook
     * stays empty because the test account already carries its server config.
     */
    private static MailManager.LoginProcessController controller(final Waiter<MailAccount> waiter) {
        return new MailManager.LoginProcessController() {
            @Override
            public void setImapSmtpSetting(MailAccount mailAccount) {
            }

            @Override
            public void onLoginSuccess(MailAccount mailAccount) {
                waiter.onSuccess(mailAccount);
            }

            @Override
            public void onLoginFail(MailAccount mailAccount, String error, String message) {
                waiter.onFailure(error, message);
            }
        };
    }

    @Test
    public void foldersAreListedTypedAndAdministeredOnTheServer() throws Exception {
        // With every special folder path blanked, loadFolders must find them itself: Sent by its
        // server name, INBOX, and the outbox under the local path 待发送, which this test never
        // creates on the server.
        serverFolder("Sent");
        mailAccount.setFolders("", "", "", "", "", "");
        assertEquals("Sent", loadFolder(MailFolder.Type.SENT).getPath());
        assertEquals("INBOX", loadFolder(MailFolder.Type.INBOX).getPath());
        assertEquals("待发送", loadFolder(MailFolder.Type.OUTBOX).getPath());
        // Discovery also writes the found sent path back into the account.
        assertEquals("Sent", mailAccount.getSentFolder());
        assertEquals("INBOX", manager.getDefaultFolder(mailAccount, MailFolder.Type.INBOX).getPath());

        Waiter<org.json.JSONObject> created = new Waiter<>();
        // Each step awaits its callback before GreenMail's mailbox list is checked, so the server
        // change must be done by the time success is reported.
        manager.creatFolder(mailAccount, "Work", created);
        created.await();
        Waiter<org.json.JSONObject> renamed = new Waiter<>();
        manager.renameFolder(mailAccount, "Work", "Projects", renamed);
        renamed.await();
        assertNotNull(greenMail.getManagers().getImapHostManager().getFolder(me, "Projects"));
        assertNull(greenMail.getManagers().getImapHostManager().getFolder(me, "Work"));
        Waiter<org.json.JSONObject> deleted = new Waiter<>();
        manager.delectFolder(mailAccount, "Projects", deleted);
        deleted.await();
        assertNull(greenMail.getManagers().getImapHostManager().getFolder(me, "Projects"));
    }

    @Test
    public void aSpecialFolderInsideAnotherIsReadBackUnderIt() throws Exception {
        // Archive is created before Archive.Sent so the sent folder hangs under it. The first
        // NORMAL folder returned is expected to hold it as its first child.
        serverFolder("Archive");
        serverFolder("Archive.Sent");
        mailAccount.setFolders("INBOX", "待发送", "Archive.Sent", "Drafts", "Trash", "Junk");
        MailFolder sent = loadFolder(MailFolder.Type.NORMAL).getChildren().get(0);
        assertEquals("Archive.Sent", sent.getPath());
        // Read back from the table, with its row id
        assertEquals(MailFolder.Type.SENT.getValue(), sent.getId());
    }

    @Test
    public void anotherAccountResolvesItsOwnFolderPaths() throws Exception {
        // A second user gets a mailbox named Sent Messages; setUser returns the user that
        // createMailbox needs.
        greenMail.getManagers().getImapHostManager().createMailbox(greenMail.setUser("other@localhost", "other@localhost", "secret"), "Sent Messages");
        MailAccount other = manager.getAccount(newAccount("other@localhost", greenMail.getImap().getPort()));
        Waiter<List<MailFolder>> folders = new Waiter<>();
        // Loading that account's folders must set its own sent path rather than the Sent of the
        // set-up account.
        manager.loadFolders(other, true, folders);
        folders.await();
        assertEquals("Sent Messages", other.getSentFolder());
    }

    @Test
    public void mailListFollowsTheServer() throws Exception {
        // The three mails are stored in this order, so "one" is at index 0 of the server folder
        // below.
        deliver("INBOX", BOB, "one", "first", null);
        deliver("INBOX", BOB, "two", "second", null);
        deliver("INBOX", BOB, "three", "third", null);
        MailFolder inbox = loadFolder(MailFolder.Type.INBOX);
        List<Mail> mails = loadMails(inbox);
        assertEquals(3, mails.size());
        assertTrue(bySubject(mails, "two").isUnread());

        // Deleted and read on the server: the next sync drops one and clears the unread flag.
        StoredMessage one = serverFolder("INBOX").getMessages().get(0);
        // DELETED plus expunge removes "one"; "two" then moves to index 0 and is the mail given
        // SEEN.
        serverFolder("INBOX").setFlags(new Flags(Flags.Flag.DELETED), true, one.getUid(), null, false);
        serverFolder("INBOX").expunge();
        serverFolder("INBOX").setFlags(new Flags(Flags.Flag.SEEN), true, serverFolder("INBOX").getMessages().get(0).getUid(), null, false);
        mails = loadMails(inbox);
        assertEquals(2, mails.size());
        assertFalse(bySubject(mails, "two").isUnread());
        // The synchronous overload with a count of 20 must agree with the two mails left after the
        // sync.
        assertEquals(2, manager.loadMails(mailAccount, inbox, 20).size());

        // Paged: skipping the newest one gives the next older page of server ids.
        Waiter<List<Mail>> page = new Waiter<>();
        // With two mails left, skipping one and taking one must return exactly one.
        manager.loadAllMails(mailAccount, inbox, 1, 1, page);
        assertEquals(1, page.await().size());

        // A local draft is appended to the server's Drafts folder by the sync.
        serverFolder("Drafts");
        MailFolder drafts = loadFolder(MailFolder.Type.DRAFT);
        // A new mail with id -1 and Bob as the only address, saved into the local Drafts folder.
        Mail draft = manager.createMail(-1, mailAccount, addresses(BOB), addresses(), addresses(), "draft", "text", null, null, null, null);
        manager.saveMail(mailAccount, drafts, draft);
        // The draft reaches the server only through this sync of Drafts.
        loadMails(drafts);
        assertEquals(Collections.singletonList("draft"), serverSubjects("Drafts"));

        // getMails fills the given stubs by uid: this one carries only the uid of "two" and must
        // come back with its subject.
        List<Mail> wanted = new ArrayList<>();
        Mail two = new MailBean();
        two.setUid(bySubject(mails, "two").getUid());
        wanted.add(two);
        manager.getMails(mailAccount, inbox, wanted);
        assertEquals("two", two.getSubject());
    }

    @Test
    public void oneMailIsReadLocallyThenFromTheServer() throws Exception {
        deliver("INBOX", BOB, "hello", "the body", null);
        MailFolder inbox = loadFolder(MailFolder.Type.INBOX);
        Mail listed = loadMails(inbox).get(0);
        // A listed mail is not yet downloaded, so loadMail below has to fetch the body from the
        // server.
        assertFalse(listed.isDownloaded());

        Waiter<Mail> loaded = new Waiter<>();
        manager.loadMail(mailAccount, inbox, listed, false, loaded);
        assertEquals("the body", loaded.await().getPlain().trim());

        // Now stored in full: the synchronous read needs no server.
        Mail stored = new MailBean();
        // Only the id is set. getMail fills the rest from what is now stored, and getFolder must
        // resolve the stored mail back to the inbox.
        stored.setId(listed.getId());
        manager.getMail(mailAccount, inbox, stored);
        assertEquals("the body", stored.getPlain().trim());
        assertEquals(inbox.getId(), manager.getFolder(mailAccount, stored).getId());
        Mail byUid = new MailBean();
        // loadLocalMails must find the stored mail by uid alone.
        byUid.setUid(listed.getUid());
        assertEquals("hello", manager.loadLocalMails(mailAccount, inbox, byUid).getSubject());

        Waiter<Void> eml = new Waiter<>();
        // loadEml writes the raw message into the cache folder under mail_temp, named by uid with
        // .eml; the Subject header line shows it is the raw MIME form.
        manager.loadEml(mailAccount, inbox, listed, eml);
        eml.await();
        File file = new File(context.getCacheDir(), "mail_temp/" + listed.getUid() + ".eml");
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("Subject: hello"));
    }

    @Test
    public void flagsMovesAndDeletesReachTheServer() throws Exception {
        deliver("INBOX", BOB, "flag me", "a", null);
        deliver("INBOX", BOB, "move me", "b", null);
        deliver("INBOX", BOB, "delete me", "c", null);
        // Trash is created on the server so loadFolder can find a TRASH folder.
        serverFolder("Trash");
        MailFolder inbox = loadFolder(MailFolder.Type.INBOX);
        MailFolder trash = loadFolder(MailFolder.Type.TRASH);
        List<Mail> mails = loadMails(inbox);

        Waiter<Void> flagged = new Waiter<>();
        // The flag callback can come before the server has the flag, so the server flag is polled
        // rather than asserted.
        manager.setMailsFlag(mailAccount, inbox, Collections.singletonList(bySubject(mails, "flag me")), Mail.Flag.FLAGGED, true, flagged);
        flagged.await();
        waitFor(() -> serverFolder("INBOX").getMessages().get(0).getFlags().contains(Flags.Flag.FLAGGED));

        Waiter<Void> moved = new Waiter<>();
        // moveMailsSync reports only after the move, so Trash is checked without polling.
        manager.moveMailsSync(mailAccount, inbox, Collections.singletonList(bySubject(mails, "move me")), trash, moved);
        moved.await();
        assertEquals(Collections.singletonList("move me"), serverSubjects("Trash"));

        Waiter<Void> deleted = new Waiter<>();
        manager.deleteMails(mailAccount, inbox, Collections.singletonList(bySubject(mails, "delete me")), true, deleted);
        deleted.await();
        // Polls until only "flag me" is left on the server; the moved and deleted mails are both
        // gone, and a fresh sync must agree.
        waitFor(() -> serverSubjects("INBOX").equals(Collections.singletonList("flag me")));
        assertEquals(1, loadMails(inbox).size());

        // A stored mail with neither subject nor sender is swept away.
        Mail empty = new MailBean();
        // A local mail with no subject or sender is saved beside "flag me", giving 2 stored; the
        // sweep brings it back to 1.
        empty.setLocal(true);
        manager.saveMail(mailAccount, inbox, empty);
        assertEquals(2, manager.loadMails(mailAccount, inbox, 20).size());
        manager.deleteMailWithNoTitleAndContent(mailAccount);
        assertEquals(1, manager.loadMails(mailAccount, inbox, 20).size());
    }

    @Test
    public void searchFindsMailsByContactAndByKeyword() throws Exception {
        deliver("INBOX", "alice@localhost", "quarterly report", "numbers", null);
        deliver("INBOX", BOB, "lunch", "pizza", null);
        MailFolder inbox = loadFolder(MailFolder.Type.INBOX);
        // The list is synced first so the contact and local searches have stored mails to find.
        loadMails(inbox);

        Waiter<List<Mail>> byContact = new Waiter<>();
        // The contact search takes only an address and spans the account; it must return only
        // Alice's mail.
        manager.searchMails(mailAccount, "alice@localhost", byContact);
        assertEquals("quarterly report", byContact.await().get(0).getSubject());
        assertEquals(1, byContact.result.size());

        Waiter<List<Mail>> local = new Waiter<>();
        // Surrounding spaces in the keyword must not stop the subject match; false keeps the
        // search to stored mails.
        manager.searchMails(mailAccount, inbox, Mail.SearchRange.SUBJECT, " report ", false, local);
        assertEquals(1, local.await().size());

        Waiter<List<Mail>> remote = new Waiter<>();
        // true searches on the server. Bob's mail is the second stored, so its server uid is at
        // index 1.
        manager.searchMails(mailAccount, inbox, Mail.SearchRange.SENDER, BOB, true, remote);
        assertEquals(serverFolder("INBOX").getMessages().get(1).getUid(), remote.await().get(0).getUid());
    }

    @Test
    public void attachmentsAreDownloadedCancelledOpenedAndAdded() throws Exception {
        File report = new File(context.getFilesDir(), "report.txt");
        // 40000 bytes of 'x' give known content to compare byte for byte after the download.
        byte[] content = new byte[40000];
        Arrays.fill(content, (byte) 'x');
        Files.write(report.toPath(), content);
        deliver("INBOX", BOB, "with file", "see attached", report);
        MailFolder inbox = loadFolder(MailFolder.Type.INBOX);
        Mail mail = loadMails(inbox).get(0);
        MailAttachment attachment = mail.getAttachments().get(0);
        assertEquals("report.txt", attachment.getName());

        Waiter<MailAttachment> canceled = new Waiter<>();
        // The Waiter turns canceled on at the first progress value of 1 or more. The manager must
        // then stop, report a failure and leave the attachment not downloaded.
        canceled.cancelAtProgress = 1;
        manager.loadAttachment(mailAccount, inbox, mail, attachment, canceled);
        canceled.awaitFailure();
        assertFalse(attachment.isDownloaded());

        Waiter<MailAttachment> downloaded = new Waiter<>();
        manager.loadAttachment(mailAccount, inbox, mail, attachment, downloaded);
        // The file must sit directly in the account's attachment folder, match the source bytes
        // and have 100 among its progress values.
        File file = new File(downloaded.await().getPath());
        assertEquals(manager.getAttachmentPath(mailAccount), file.getParentFile());
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        assertTrue(downloaded.progress.contains(100));

        Waiter<Void> opened = new Waiter<>();
        manager.openAttachment(mailAccount, inbox, mail, attachment, opened);
        opened.await();
        // Robolectric records started activities. The view intent must carry a content uri, so the
        // file is handed out through a content provider and not as a file path.
        Intent view = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());

        // No app here views it: opened from a fragment, only the failure is reported
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        manager.openAttachmentInFragment(new androidx.fragment.app.Fragment(), mailAccount, inbox, mail, attachment, new net.cynefen.ares.mail.core.MailActionCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                heard.add("success");
            }

            @Override
            public void onFailure(String error, String message) {
                heard.add(error);
            }
        });
        waitFor(() -> !heard.isEmpty());
        // The short sleep gives time for any second, unwanted report. The list must then hold only
        // the 500 error.
        Thread.sleep(300);
        assertEquals(Collections.singletonList("500"), heard);

        Waiter<Void> added = new Waiter<>();
        // Adds the report file again as copy.txt, so the stored mail then has two attachments.
        manager.addMailAttachment(mailAccount, inbox, mail, report, "copy.txt", null, added);
        added.await();
        Mail stored = new MailBean();
        stored.setId(mail.getId());
        manager.getMail(mailAccount, inbox, stored);
        assertEquals(2, stored.getAttachments().size());

        // clean with true must reset the downloaded state of the stored attachment.
        manager.clean(mailAccount, true);
        stored = new MailBean();
        stored.setId(mail.getId());
        manager.getMail(mailAccount, inbox, stored);
        assertFalse(stored.getAttachments().get(0).isDownloaded());
    }

    @Test
    public void sentMailArrivesAndIsFiledInSent() throws Exception {
        // Bob is made a GreenMail user so the sent mail has an inbox to land in.
        com.icegreen.greenmail.user.GreenMailUser bob = greenMail.setUser(BOB, BOB, "secret");
        deliver("INBOX", BOB, "question", "?", null);
        MailFolder inbox = loadFolder(MailFolder.Type.INBOX);
        Mail quoted = loadMails(inbox).get(0);
        manager.onSwitch(mailAccount, inbox, false);

        File file = new File(context.getFilesDir(), "answer.txt");
        Files.write(file.toPath(), "42".getBytes(StandardCharsets.UTF_8));
        // The reply carries answer.txt and is saved in the outbox before it is sent.
        Mail mail = manager.createMail(-1, mailAccount, addresses(BOB), addresses(), addresses(), "Re: question", "the answer", null,
                Collections.singletonList(file), null, null);
        MailFolder outbox = manager.getDefaultFolder(mailAccount, MailFolder.Type.OUTBOX);
        manager.saveMail(mailAccount, outbox, mail);

        final List<String> shown = new ArrayList<>();
        // Records the progress UI calls in order; a send is expected to produce hide, 0, hide.
        manager.setMainActivity(new net.cynefen.ares.framework.mail.MainActivityAbilityForMail() {
            @Override
            public void showSendMailProgress() {
                shown.add("show");
            }

            @Override
            public void hideSendMailProgress() {
                shown.add("hide");
            }

            @Override
            public void setSendMailProgress(int progress) {
                shown.add(String.valueOf(progress));
            }
        });
        // Forwards each progress value to the manager so setSendMailProgress drives the activity
        // hooks above.
        Waiter<Void> sent = new Waiter<Void>() {
            @Override
            public synchronized void onProgress(int value) {
                super.onProgress(value);
                manager.setSendMailProgress(mail.getId(), value);
            }
        };
        // Sent as a REPLY to the quoted mail, which must end up marked ANSWERED on the server.
        manager.sendMail(Mail.Type.REPLY, mailAccount, mail, quoted, 0, sent);
        sent.await();
        assertEquals(Arrays.asList("hide", "0", "hide"), shown);
        // After the send, -1 means no progress is kept for that mail id.
        assertEquals(-1, manager.getSendMailProgress(mail.getId()));

        StoredMessage arrived = greenMail.getManagers().getImapHostManager().getInbox(bob).getMessages().get(0);
        assertEquals("Re: question", arrived.getMimeMessage().getSubject());
        // The raw MIME text is searched because the attachment's file name appears there, in its
        // part headers.
        assertTrue(new String(readRaw(arrived), StandardCharsets.UTF_8).contains("answer.txt"));
        MailFolder sentFolder = manager.getDefaultFolder(mailAccount, MailFolder.Type.SENT);
        // Filing into Sent happens after the callback, so it is polled; the outbox must be empty
        // by then.
        waitFor(() -> manager.loadMails(mailAccount, sentFolder, 20).size() == 1);
        assertTrue(manager.loadMails(mailAccount, outbox, 20).isEmpty());
        waitFor(() -> serverFolder("INBOX").getMessages().get(0).getFlags().contains(Flags.Flag.ANSWERED));
    }

    /**
     * Writes the whole stored MIME message, headers and parts, into a byte array.
     */
    private static byte[] readRaw(StoredMessage message) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        message.getMimeMessage().writeTo(out);
        return out.toByteArray();
    }

    @Test
    public void listenersHearChangesUntilRemoved() throws Exception {
        deliver("INBOX", BOB, "note", "n", null);
        MailFolder inbox = loadFolder(MailFolder.Type.INBOX);
        MailFolder sent = manager.getDefaultFolder(mailAccount, MailFolder.Type.SENT);
        Mail mail = loadMails(inbox).get(0);
        // Synchronized because listener calls may arrive from worker threads.
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        MailListener listener = new MailListener() {
            @Override
            public void onSwitch(MailAccount account, MailFolder folder, boolean isOuterChange) {
                heard.add("switch " + folder.getPath());
            }

            @Override
            public void onDelete(MailAccount account) {
                heard.add("delete account");
            }

            @Override
            public void onUpdate(MailAccount account, MailFolder folder, List<Mail> mails) {
                heard.add("update " + mails.size());
            }

            @Override
            public void onMove(MailAccount account, MailFolder folder, List<Mail> mails, MailFolder target) {
                heard.add("move to " + target.getPath());
            }

            @Override
            public void onDelete(MailAccount account, MailFolder folder, List<Mail> mails) {
                heard.add("delete " + mails.size());
            }
        };
        manager.addMailListener(listener);
        manager.onSwitch(mailAccount, inbox, false);
        assertEquals(inbox, manager.getCurrentFolder());
        assertEquals(mailAccount, manager.getCurrentAccount());
        // No callbacks are passed; only the listener reports the flag change and the move.
        manager.setMailsFlag(mailAccount, inbox, Collections.singletonList(mail), Mail.Flag.UNREAD, false, null);
        manager.moveMails(mailAccount, inbox, Collections.singletonList(mail), sent, null);
        // Removed before the delete, so no "delete" entry may appear.
        manager.removeMailListener(listener);
        manager.deleteMails(mailAccount, inbox, Collections.singletonList(mail), true, null);
        // Exact order: switch, one update for the flag change, then the move to Sent; the delete
        // is absent.
        assertEquals(Arrays.asList("switch INBOX", "update 1", "move to Sent"), heard);

        // The sender was collected as a contact while the list was loaded.
        assertEquals("BOB", manager.getContactString(mailAccount, mail.getFrom()));
    }

    @Test
    public void pushedMailIsStoredInTheInboxOnce() throws Exception {
        // The test checks that i becomes the uid, s the subject and f the sender address of the
        // stored mail.
        JSONObject body = new JSONObject().put("i", 77).put("id", "ma-77").put("t", 1000L).put("f", "Bob <" + BOB + ">")
                .put("u", ME).put("d", "INBOX").put("s", "pushed").put("m", "hello from push").put("a", 0);
        JSONObject push = new JSONObject().put("b", body);
        // insertPushMail returns the stored mail, whose id must match the one read back from the
        // inbox.
        Mail mail = manager.insertPushMail(push);
        MailFolder inbox = manager.getDefaultFolder(mailAccount, MailFolder.Type.INBOX);
        List<Mail> stored = manager.loadMails(mailAccount, inbox, 20);
        assertEquals(1, stored.size());
        assertEquals("pushed", stored.get(0).getSubject());
        assertEquals(77, stored.get(0).getUid());
        assertEquals(BOB, stored.get(0).getFrom().get(0).getAddress());
        assertEquals(mail.getId(), stored.get(0).getId());
        // The same push a second time must throw MailChatException and still leave one stored
        // mail.
        try {
            manager.insertPushMail(push);
            fail("a second push of the same mail is refused");
        } catch (MailChatException expected) {
            assertEquals(1, manager.loadMails(mailAccount, inbox, 20).size());
        }
    }

    /**
     * Builds one address bean per email with a null name; no arguments gives an empty list.
     */
    private static List<MailAddress> addresses(String... emails) {
        List<MailAddress> list = new ArrayList<>();
        for (String email : emails) {
            list.add(new MailAddressBean(null, email));
        }
        return list;
    }
}
