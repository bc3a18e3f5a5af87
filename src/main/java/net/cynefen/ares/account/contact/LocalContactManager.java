/*
 * Stores local contacts in the LocalContact table of the same DBHelper database that holds the
 * accounts, through one shared instance. Lookups and upserts key on contact_email, search matches
 * contact_email or real_name, and every data method is synchronized on the instance. SQL errors
 * are printed and become null results or silent no-ops.
 */
package net.cynefen.ares.account.contact;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import net.cynefen.ares.account.DBHelper;

import org.apache.commons.lang3.StringUtils;

public class LocalContactManager {
    private static LocalContactManager instance;
    private Dao contactDao;
    private Context mContext;

    /**
     * Does not register LocalContact with DBHelper; it relies on the table being created
     * elsewhere, such as through AccountManager's registration or onUpgrade. A failure leaves
     * contactDao null.
     */
    public LocalContactManager(Context context) {
        this.mContext = context;
        try {
            contactDao = DBHelper.getInstance(mContext).getDao(LocalContact.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized LocalContactManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalContactManager(context);
        }
        return instance;
    }

    /**
     * Upsert keyed on contact_email: reusing the stored row's id makes createOrUpdate overwrite
     * that row instead of adding a duplicate.
     */
    public synchronized void addlocalcontact(LocalContact contact) {
        QueryBuilder queryBuilder = contactDao.queryBuilder();
        try {
            queryBuilder.where().eq("contact_email", contact.getContact_email());
            LocalContact stored = (LocalContact) queryBuilder.queryForFirst();
            if (stored != null) {
                contact.setId(stored.getId());
            }
            contactDao.createOrUpdate(contact);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized List<LocalContact> getAllContacts() {
        List<LocalContact> result = null;
        try {
            result = contactDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A blank or null email returns null without a query.
     */
    public synchronized LocalContact getcontactByEmail(String email) {
        if (StringUtils.isNotBlank(email)) {
            QueryBuilder builder = contactDao.queryBuilder();
            try {
                builder.where().eq("contact_email", email);
                return (LocalContact) builder.queryForFirst();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public synchronized void deleteContact(LocalContact localContact) {
        try {
            contactDao.delete(localContact);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Substring match on either column, so the keyword ann becomes the pattern %ann%. A % or _ in
     * the keyword acts as a LIKE wildcard, and a null keyword is searched as the text null.
     * Returns null on a SQL error.
     */
    public synchronized List<LocalContact> SearchContact(String keyword) {
        try {
            return contactDao.queryBuilder().where().like("contact_email", "%" + keyword + "%").or().like("real_name", "%" + keyword + "%").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

}
