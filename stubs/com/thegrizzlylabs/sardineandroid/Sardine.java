/*
 * Stand-in for sardine-android's Sardine interface (not served on Maven Central): the WebDAV calls
 * the app makes.
 */
package com.thegrizzlylabs.sardineandroid;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface Sardine {

    void setCredentials(String username, String password, boolean isPreemptive);

    /**
     * The resource and its children (PROPFIND, depth 1), the resource first.
     */
    List<DavResource> list(String url) throws IOException;

    InputStream get(String url) throws IOException;

    void put(String url, byte[] data, String contentType) throws IOException;

    void delete(String url) throws IOException;
}
