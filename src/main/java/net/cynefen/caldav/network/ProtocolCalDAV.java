/*
 * Holds the CalDAV helpers as a lazily created singleton and talks to the server through the
 * Sardine WebDAV client. Each call builds a fresh OkHttpSardine with the account email and
 * password, then lists a collection, streams one resource, uploads iCalendar text or deletes a
 * resource, so no connection state is kept between calls. The singleton also stores a base path
 * for callers. getBaseUrl caches the account's CalDAV URL in a global constant.
 */
package net.cynefen.caldav.network;

import com.tencent.mars.xlog.Log;
import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

import java.io.InputStream;
import java.net.URI;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.framework.constant.GlobalConstants;

import org.apache.commons.lang3.StringUtils;

public class ProtocolCalDAV {
    private static ProtocolCalDAV instance;
    private String baseCalDavPath;
    /**
     * Synchronized, so that concurrent first calls cannot create two instances.
     */
    static public synchronized ProtocolCalDAV getInstance() {
        if (instance == null) {
            instance = new ProtocolCalDAV();
        }
        return instance;
    }

  public String getBaseCalDavPath() {
      // Logs the path at error level on every read.
      Log.e("拿日历basepath ","" +baseCalDavPath);
        return baseCalDavPath;
    }

    public void setBaseCalDavPath(String baseCalDavPath) {
        this.baseCalDavPath = baseCalDavPath;
    }


    // 初始化
    public  List<DavResource> getBasicPath(Account maccount, String path ) throws Exception {
        
        Sardine sardine = new OkHttpSardine();
        // The true flag asks Sardine to send the credentials preemptively with the first request.
        sardine.setCredentials(maccount.getEmail(), maccount.getPassword(),true);
        // URI.create rejects raw spaces, so "/cal/My Cal/" becomes "/cal/My%20Cal/". Other illegal
        // characters still make URI.create throw.
        if(path.contains(" ")){//路径带空格
            path = path.replaceAll(" ","%20");//空格要替换
        }
        final URI uri = URI.create(path);
        path = uri.toString();
            // Lists the resources under the collection path. Network and HTTP errors propagate to
            // the caller as exceptions.
            List<DavResource> resources = sardine.list(path);
         Log.i("getBasicPath---- ",resources.toString());
        return  resources;
    }

    //获取根目录下的内容
    public  List<DavResource> getList(Account maccount, String path ) throws Exception {
        Sardine sardine = new OkHttpSardine();
        sardine.setCredentials(maccount.getEmail(), maccount.getPassword(),true);
        if(path.contains(" ")){//路径带空格
            path = path.replaceAll(" ","%20");//空格要替换
        }
        final URI uri = URI.create(path);
        path = uri.toString();
        return sardine.list(path);
    }
    //获取单个日历的数据
    public  InputStream getData(Account maccount, String url ) throws Exception {
        Sardine sardine = new OkHttpSardine();
        sardine.setCredentials(maccount.getEmail(), maccount.getPassword(),true);
        // Unlike the list methods, this passes the url as given with no space encoding. The caller
        // owns the returned stream and must close it.
        return sardine.get(url);
    }
    //添加日历数据
     public void addFile(Account maccount ,String url,String calendarIcsData) throws Exception {
            Sardine sardine = new OkHttpSardine();
            sardine.setCredentials(maccount.getEmail(), maccount.getPassword(), true);
            // getBytes uses the platform default charset for the calendar text.
            sardine.put(url, calendarIcsData.getBytes(), "text/calendar");
    }
    //删除日历数据
    public void delfile(Account maccount ,String url) throws Exception {
        Sardine sardine = new OkHttpSardine();
        sardine.setCredentials(maccount.getEmail(), maccount.getPassword(), true);
        sardine.delete(url);
    }
    /**
     * 获取基地址
     * @return String
     */
    public static String getBaseUrl(Account mAccount){

        // The first call fixes the value, and it stays fixed even when it is "". Later calls
        // return the cached value whatever account is passed.
        if (GlobalConstants.BASE_WEBDAV_URL == null) {
            if (StringUtils.isNotBlank(mAccount.getConfig().getCaldav())) {
                GlobalConstants.BASE_WEBDAV_URL = mAccount.getConfig().getCaldav();
            } else {
                GlobalConstants.BASE_WEBDAV_URL = "";
            }
        }
        return GlobalConstants.BASE_WEBDAV_URL;
    }

}
