/*
 * Stand-in for sardine-android's DavResource (sardine-android is not served on Maven Central): one
 * entry of a WebDAV PROPFIND listing, with the members the app calls.
 */
package com.thegrizzlylabs.sardineandroid;

import java.net.URI;

public class DavResource {

    private final URI href;
    private final String contentType;

    public DavResource(String href, String contentType) {
        this.href = URI.create(href);
        this.contentType = contentType;
    }

    /**
     * The decoded path of the entry's address, e.g. "/carddav/ada/contacts/".
     */
    public String getPath() {
        return href.getPath();
    }

    /**
     * The last segment of the path, without a trailing slash.
     */
    public String getName() {
        String path = getPath();
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public boolean isDirectory() {
        return "httpd/unix-directory".equals(contentType);
    }

    @Override
    public String toString() {
        return getPath();
    }
}
