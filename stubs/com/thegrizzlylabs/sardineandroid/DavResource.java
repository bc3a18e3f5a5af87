/*
 * Stand-in for com.thegrizzlylabs.sardineandroid.DavResource of sardine-android (not served): one
 * entry of a PROPFIND answer, with the decoded path of its href and whether it is a collection.
 */
package com.thegrizzlylabs.sardineandroid;

import java.net.URI;

public class DavResource {
    private final URI href;
    private final boolean directory;

    public DavResource(String href, boolean directory) {
        this.href = URI.create(href);
        this.directory = directory;
    }

    public String getPath() {
        return href.getPath();
    }

    public boolean isDirectory() {
        return directory;
    }

    @Override
    public String toString() {
        return getPath();
    }
}
