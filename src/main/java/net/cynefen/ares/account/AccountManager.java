/*
 * Keeps mail accounts in an encrypted ORMLite table opened through DBHelper and tracks which one
 * is the default. The constructor registers the Account and LocalContact tables with DBHelper
 * before it fetches the Account DAO, so both tables exist when the database is first created. The
 * synchronized methods add accounts (upserting by email), list them, look them up and delete them;
 * deleteAccount and setDefaultAccount then notify the registered AccountManagerListener callbacks.
 * The default account's email is kept in GMMKV under KEY_DEFAULT_ACCOUNTEMAIL and is also handed
 * to PathUtil. Separate static helpers keep a JSON list of email strings in SharedPreferences.
 */
package net.cynefen.ares.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.contact.LocalContact;
import net.cynefen.ares.account.listener.AccountManagerListener;
import net.cynefen.ares.framework.base.BaseFrameworkController;
import net.cynefen.ares.framework.mmkv.GMMKV;
import net.cynefen.ares.framework.util.PathUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 账户管理
 */
public class AccountManager extends BaseFrameworkController<AccountManagerListener> {

    private static String LOG_TAG = "AccountManager";
    public static final String KEY_DEFAULT_ACCOUNTEMAIL = "defaultAccountEmail";

    /**
     * One instance for the whole process; the Context from the first getInstance call is the one
     * kept, and later arguments are ignored.
     */
    private static AccountManager instance;

    public static synchronized AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager(context);
        }
        return instance;
    }

    private Context mContext;
    private Dao userDao;

    /**
     * Table classes must reach DBHelper before the first getDao, since that call can open the
     * database and run onCreate, which creates only the classes already registered. Any failure is
     * printed and leaves userDao null.
     */
    public AccountManager(Context context) {
        this.mContext = context;
        try {
            tableClasses = new ArrayList<>();
            tableClasses.add(Account.class);
            tableClasses.add(LocalContact.class);
            DBHelper.getInstance(mContext).setTableClass(tableClasses);
            userDao = DBHelper.getInstance(mContext).getDao(Account.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    List tableClasses;

    public Context getContext() {
        return mContext;
    }

    public synchronized void addAccount(Account account) {
        QueryBuilder queryBuilder = userDao.queryBuilder();
        try {
            queryBuilder.where().eq("email", account.getEmail());
            Account stored = (Account) queryBuilder.queryForFirst();
            if (stored != null) {
                account.setId(stored.getId());
            }
            userDao.createOrUpdate(account);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty list, when the query fails.
     */
    public synchronized List<Account> getAllAccounts() {
        List<Account> result = null;
        try {
            result = userDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A blank or null email returns null without a query; if several rows share the email, the
     * first one found is returned.
     */
    public synchronized Account getAccountByEmail(String email) {
        if (StringUtils.isNotBlank(email)) {
            QueryBuilder builder = userDao.queryBuilder();
            try {
                builder.where().eq("email", email);
                return (Account) builder.queryForFirst();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public synchronized void deleteAccount(Account account) {
        try {
            userDao.delete(account);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Listeners are told about the deletion even when the delete threw.
        List<AccountManagerListener> callbacks = getCallbacks(null);
        for (AccountManagerListener callback : callbacks) {
            callback.deleteAccount(account);
        }
    }

    /**
     * Same delete as deleteAccount, but no listener callbacks are made.
     */
    public synchronized void deleteAccountAll(Account account) {
        try {
            userDao.delete(account);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no email is stored or the stored email is blank. PathUtil gets the stored
     * email even if no row matches, as long as the query itself did not throw.
     */
    public Account getDefaultAccount() {
        Account defaultAccount = null;
        String defaultUserEmail = GMMKV.decodeString(KEY_DEFAULT_ACCOUNTEMAIL, null);
        if (StringUtils.isNotBlank(defaultUserEmail)) {
            QueryBuilder builder = userDao.queryBuilder();
            try {
                builder.where().eq("email", defaultUserEmail);
                defaultAccount = (Account) builder.queryForFirst();
                PathUtil.getInstance().setEmail(defaultUserEmail);
            } catch (Exception e) {
                Log.e("FrameworkController", ">>>> Get default account failed [error:%s]", e);
            }
        }
        return defaultAccount;
    }

    /**
     * Unlike getDefaultAccount, this queries without checking for a blank email and leaves
     * PathUtil untouched.
     */
    public Account reLoadDefaultAccount() {
        Account defaultAccount = null;
        String defaultUserEmail = GMMKV.decodeString(KEY_DEFAULT_ACCOUNTEMAIL, null);
        QueryBuilder builder = userDao.queryBuilder();
        try {
            builder.where().eq("email", defaultUserEmail);
            defaultAccount = (Account) builder.queryForFirst();
        } catch (Exception e) {
            Log.e("FrameworkController", ">>>> ReLoad default account failed [error:%s]", e);
        }
        return defaultAccount;
    }

    /**
     * PathUtil and the stored key are updated and the account is saved before listeners get
     * changeAccount, so a listener that calls getDefaultAccount sees the new email.
     */
    public void setDefaultAccount(Account account) {
        PathUtil.getInstance().setEmail(account.getEmail());
        GMMKV.encode(KEY_DEFAULT_ACCOUNTEMAIL, account.getEmail());
        account.saveOrUpdate();
        List<AccountManagerListener> callbacks = getCallbacks(null);
        for (AccountManagerListener callback : callbacks) {
            callback.changeAccount(account);
        }
    }

    //将Email地址保存到sharedPreferences中
    public static void setDataList(Context context, String address){
        SharedPreferences sharedPreferences = context.getSharedPreferences("accountEmail", Context.MODE_PRIVATE);
        // The saved JSON array always holds just this one address and replaces whatever list was
        // stored before.
        List<String> itemList=new ArrayList<>();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        itemList.add(address);
        if(itemList.size()<=0){
            return;
        }else{
            Gson gson = new Gson();
            String strJson=gson.toJson(itemList);
            editor.putString("accountemail", strJson);
            editor.commit();
        }
    }

    //将sharedPreferences中的值获取出来
    public static List<String> getDataList(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("accountEmail", Context.MODE_PRIVATE);
        List<String> dataList=new ArrayList<>();
        String strJson = sharedPreferences.getString("accountemail", null);
        if (strJson == null) {
            return dataList;
        } else{
            // Parses the stored JSON array back into a list of strings; when nothing is stored,
            // the result is an empty list.
            return new Gson().fromJson(strJson, new TypeToken<List<String>>(){}.getType());
        }
    }

    //移除sharedPreferences里面的值
    public static void removeDataList(Context context,String address) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("accountEmail", Context.MODE_PRIVATE);
        List<String> dataList = new ArrayList<>();
        String strJson = sharedPreferences.getString("accountemail", null);
        if (strJson == null) {
            return;
        } else {
            Gson gs = new Gson();
            List<String> list = gs.fromJson(strJson, new TypeToken<List<String>>(){}.getType());
            // Removes only the first entry equal to address; an address that isn't there leaves
            // the list unchanged.
            list.remove(address);
            String strJsonNew= gs.toJson(list);
            SharedPreferences.Editor editor=sharedPreferences.edit();
            // Clearing wipes every key in the accountEmail preferences file, and the rewritten
            // list is then stored as its only entry.
            editor.clear();
            editor.commit();
            editor.putString("accountemail",strJsonNew);
            editor.commit();
        }
    }
}
