/*
 * Stand-in for com.thegrizzlylabs.sardineandroid.Sardine of sardine-android (a WebDAV client, not
 * served on Maven Central): only the calls the project makes. The work is done by OkHttpSardine.
 */
package com.thegrizzlylabs.sardineandroid;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface Sardine {
    void setCredentials(String username, String password, boolean isPreemptive);

    List<DavResource> list(String url) throws IOException;

    InputStream get(String url) throws IOException;

    void put(String url, byte[] data, String contentType) throws IOException;

    void delete(String url) throws IOException;
}
