package com.net.eyou.contactdata.cloudcontact.network;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.cynefen.ares.account.Account;

import org.apache.commons.io.IOUtils;

/**
 * The cloud address book over CardDAV (WebDAV), signed in with the account's e-mail and password.
 * Each call makes its own Sardine client.
 */
public class ProtocolWebDAV {

    private static ProtocolWebDAV instance;

    public static synchronized ProtocolWebDAV getInstance() {
        if (instance == null) {
            instance = new ProtocolWebDAV();
        }
        return instance;
    }

    /**
     * The account's server, to which the listings' paths are relative, e.g. "https://mail.example.com".
     */
    public static String getBaseUrl(Account account) {
        String url = account.getmServerUrl() == null ? "" : account.getmServerUrl();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * The resource at url and its children, the resource first.
     */
    public List<DavResource> getBasicPath(Account account, String url) throws IOException {
        Sardine sardine = new OkHttpSardine();
        sardine.setCredentials(account.getEmail(), account.getPassword(), true);
        return sardine.list(url.replace(" ", "%20"));
    }

    /**
     * The text of the resource at url (a vCard).
     */
    public String getData(Account account, String url) throws Exception {
        Sardine sardine = new OkHttpSardine();
        sardine.setCredentials(account.getEmail(), account.getPassword(), true);
        try (InputStream in = sardine.get(url.replace(" ", "%20"))) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }
}
