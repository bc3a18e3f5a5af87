/*
 * Data of the local stand-ins for the product's HTTP API and its IAM sign-in service (neither is
 * available): users, their domains with the mail server settings, mailing lists and departments, and the
 * sign-in tokens the IAM stand-in issued; the push server's devices and their tags (PushStandIn);
 * the chat (micro-mail) conversations with their messages. The servers answer from this data.
 */
package net.cynefen.stubs.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInData {

    public static class User {
        public final String email;
        public final String password;
        public final String realName;
        public String telWork = "";
        public String orgUnit = "";
        /**
         * The user's cloud address books: book name to its vCards (file name to text).
         */
        public final Map<String, Map<String, String>> addressBooks = new LinkedHashMap<>();

        User(String email, String password, String realName) {
            this.email = email;
            this.password = password;
            this.realName = realName;
        }

        public String domain() {
            return email.substring(email.indexOf('@') + 1);
        }
    }

    /**
     * A department of a domain's directory: its id, its parent's id (0 at the top) and its name;
     * its people are the domain's users whose orgUnit is that name.
     */
    public static class Group {
        public final int id;
        public final int pid;
        public final String name;

        Group(int id, int pid, String name) {
            this.id = id;
            this.pid = pid;
            this.name = name;
        }
    }

    /**
     * A domain's IMAP and SMTP servers (ssl: 0 none, 1 STARTTLS, 2 SSL/TLS), mailing lists,
     * departments and the modules its users have.
     */
    public static class Domain {
        public final String name;
        public final String imapHost;
        public final int imapPort;
        public final String smtpHost;
        public final int smtpPort;
        public final Map<String, List<String>> mailLists = new LinkedHashMap<>();
        public final List<Group> groups = new ArrayList<>();
        public boolean hasCarddav = true;
        public boolean hasCaldav = true;
        public boolean hasClouddisk = true;

        Domain(String name, String imapHost, int imapPort, String smtpHost, int smtpPort) {
            this.name = name;
            this.imapHost = imapHost;
            this.imapPort = imapPort;
            this.smtpHost = smtpHost;
            this.smtpPort = smtpPort;
        }

        /**
         * Adds a department under the one with id pid (0: at the top); returns it.
         */
        public synchronized Group addGroup(int pid, String name) {
            Group group = new Group(groups.size() + 1, pid, name);
            groups.add(group);
            return group;
        }
    }

    /**
     * A token issued at sign-in, with the device key its requests are signed with.
     */
    public static class Token {
        public final String accessToken;
        public final String deviceKey;
        public final User user;
        public boolean expired;

        Token(String accessToken, String deviceKey, User user) {
            this.accessToken = accessToken;
            this.deviceKey = deviceKey;
            this.user = user;
        }
    }

    /**
     * A micro-mail conversation: the mail it is about, its members and its chat messages.
     */
    public static class Conversation {
        public final String vid;
        public final String subject;
        public final String preview;
        public final String messageId;
        public final String from;
        public final String fromName;
        public final long time;
        public final List<String> members;
        public final List<ChatMessage> messages = new ArrayList<>();

        Conversation(String vid, String subject, String preview, String messageId, String from, String fromName,
                     long time, List<String> members) {
            this.vid = vid;
            this.subject = subject;
            this.preview = preview;
            this.messageId = messageId;
            this.from = from;
            this.fromName = fromName;
            this.time = time;
            this.members = members;
        }
    }

    public static class ChatMessage {
        public final int vmId;
        public final String vid;
        public final String from;
        public final String text;
        public final String msgid;
        public final long date;
        /** The files sent with it, as the sender gave them ({name, type, data}). */
        public final List<?> attachments;

        ChatMessage(int vmId, String vid, String from, String text, String msgid, long date, List<?> attachments) {
            this.vmId = vmId;
            this.vid = vid;
            this.from = from;
            this.text = text;
            this.msgid = msgid;
            this.date = date;
            this.attachments = attachments;
        }
    }

    private final Map<String, Conversation> conversations = new LinkedHashMap<>();

    /**
     * A device known to the push server: its id there, its own identifier, its push channel's
     * token and its state (1 registered, 2 unregistered).
     */
    public static class PushDevice {
        public final int id;
        public final String regid;
        public String token;
        public int state;

        PushDevice(int id, String regid) {
            this.id = id;
            this.regid = regid;
        }
    }

    /**
     * A tag binding an account (the tag name) to a device, with its badge count and push switch.
     */
    public static class PushTag {
        public final int id;
        public final String name;
        public final int deviceId;
        public String token;
        public int badges;
        public int pushSwitch;

        PushTag(int id, String name, int deviceId) {
            this.id = id;
            this.name = name;
            this.deviceId = deviceId;
        }
    }

    /**
     * A file or folder on a user's cloud disk, with the shares made of it (newest last).
     */
    public static class DiskFile {
        public final int id;
        public final int parentId;
        public final User owner;
        public final String name;
        public final boolean folder;
        public final long size;
        public final List<Map<String, Object>> shares = new ArrayList<>();

        DiskFile(int id, int parentId, User owner, String name, boolean folder, long size) {
            this.id = id;
            this.parentId = parentId;
            this.owner = owner;
            this.name = name;
            this.folder = folder;
            this.size = size;
        }
    }

    /** The sign-in page's address that server_map names without a token (mfalogin); null: this server's own. */
    public String mfaLogin;

    public final List<DiskFile> diskFiles = new ArrayList<>();
    public final Map<String, User> diskTokens = new LinkedHashMap<>();

    /**
     * Adds a file or folder to the user's disk (parent 0: the top folder); returns it.
     */
    public synchronized DiskFile addDiskFile(User owner, int parentId, String name, boolean folder, long size) {
        DiskFile file = new DiskFile(diskFiles.size() + 1, parentId, owner, name, folder, size);
        diskFiles.add(file);
        return file;
    }

    /**
     * A disk token for the user, as the disk's token call issues.
     */
    public synchronized String diskToken(User user) {
        String token = randomHex();
        diskTokens.put(token, user);
        return token;
    }

    public final List<PushDevice> pushDevices = new ArrayList<>();
    public final List<PushTag> pushTags = new ArrayList<>();
    public int lastPushId;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Domain> domains = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new LinkedHashMap<>();
    /** Device id to the key the device's requests are signed with. */
    private final Map<String, String> deviceKeys = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public synchronized Domain addDomain(String name, String imapHost, int imapPort, String smtpHost, int smtpPort) {
        Domain domain = new Domain(name, imapHost, imapPort, smtpHost, smtpPort);
        domains.put(name, domain);
        return domain;
    }

    public synchronized User addUser(String email, String password, String realName) {
        User user = new User(email, password, realName);
        users.put(email, user);
        return user;
    }

    public synchronized User user(String email) {
        return users.get(email);
    }

    /**
     * The users of the domain.
     */
    public synchronized List<User> users(String domain) {
        List<User> list = new ArrayList<>();
        for (User user : users.values()) {
            if (user.domain().equals(domain)) {
                list.add(user);
            }
        }
        return list;
    }

    public synchronized Domain domain(String name) {
        return domains.get(name);
    }

    public synchronized List<String> domainNames() {
        return new ArrayList<>(domains.keySet());
    }

    /**
     * A new token for the user whose password matches, else null.
     */
    public synchronized Token signIn(String email, String password) {
        return signIn(email, password, null);
    }

    /**
     * A new token for the user whose password matches, else null; signed with the device's key,
     * which is made at the device's first sign-in and kept for its later ones (a new key without
     * a device id).
     */
    public synchronized Token signIn(String email, String password, String deviceId) {
        User user = users.get(email);
        if (user == null || !user.password.equals(password)) {
            return null;
        }
        String deviceKey = deviceId == null || deviceId.isEmpty() ? randomHex() : deviceKeys.computeIfAbsent(deviceId, id -> randomHex());
        Token token = new Token(randomHex(), deviceKey, user);
        tokens.put(token.accessToken, token);
        return token;
    }

    /**
     * The live token with that value, else null (unknown or expired).
     */
    public synchronized Token token(String accessToken) {
        Token token = tokens.get(accessToken);
        return token == null || token.expired ? null : token;
    }

    public synchronized void expireTokens(String email) {
        for (Token token : tokens.values()) {
            if (token.user.email.equals(email)) {
                token.expired = true;
            }
        }
    }

    private String randomHex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    public synchronized Conversation addConversation(String vid, String subject, String preview, String from,
                                                     String fromName, long time, List<String> members) {
        Conversation conversation = new Conversation(vid, subject, preview, "<" + vid + "@" + from.substring(from.indexOf('@') + 1) + ">",
                from, fromName, time, members);
        conversations.put(vid, conversation);
        return conversation;
    }

    public synchronized Conversation conversation(String vid) {
        return conversations.get(vid);
    }

    /**
     * The conversations the user is a member of, newest first.
     */
    public synchronized List<Conversation> conversations(String email) {
        List<Conversation> list = new ArrayList<>();
        for (Conversation conversation : conversations.values()) {
            if (conversation.members.contains(email)) {
                list.add(conversation);
            }
        }
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return list;
    }

    /**
     * Adds a message to the conversation, numbered after its last one.
     */
    public synchronized ChatMessage addMessage(String vid, String from, String text, String msgid, List<?> attachments) {
        Conversation conversation = conversations.get(vid);
        ChatMessage message = new ChatMessage(conversation.messages.size() + 1, vid, from, text, msgid,
                System.currentTimeMillis(), attachments);
        conversation.messages.add(message);
        return message;
    }
}
