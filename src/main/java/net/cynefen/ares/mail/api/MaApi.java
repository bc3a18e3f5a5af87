package net.cynefen.ares.mail.api;

import android.content.Context;

import java.util.List;

import net.cynefen.ares.mail.db.MailDbApi;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailFolder;

/**
 * The account-level services of the mail module: checking an account, dropping a removed
 * account's local mail, and the folders' unread counts. The work is done against the account's
 * own mail server and local store.
 */
public class MaApi {
    private static MaApi sInstance;

    private final Context mContext;

    public static synchronized MaApi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaApi(context);
        }
        return sInstance;
    }

    private MaApi(Context context) {
        mContext = context;
    }

    public void validateAccount(MailAccount account) throws Exception {
        K9Api.getInstance(mContext).validateAccount(account, true);
    }

    /**
     * Removes the account's stored folders, mails and downloaded attachments.
     */
    public void deleteMaAccount(MailAccount account) throws Exception {
        MailDbApi.getInstance(mContext).clean(account, false);
    }

    /**
     * Fills each folder's unread count in place.
     */
    public void getFoldersStatus(MailAccount account, List<MailFolder> folders) throws Exception {
        K9Api.getInstance(mContext).getFoldersUnreadCount(account, folders);
    }
}
