/*
 * Stand-in for sardine-android's OkHttpSardine (not served on Maven Central): WebDAV over okhttp
 * with basic authentication. list sends PROPFIND with depth 1 and reads each response's href and
 * resource type from the multistatus answer; get fetches the resource, put stores one and delete
 * removes it. An HTTP error becomes an
 * IOException naming the status, e.g. "403 Forbidden".
 */
package com.thegrizzlylabs.sardineandroid.impl;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OkHttpSardine implements Sardine {

    private static final String DAV = "DAV:";
    private static final String PROPFIND = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<d:propfind xmlns:d=\"DAV:\"><d:prop><d:resourcetype/><d:getcontenttype/></d:prop></d:propfind>";

    private final OkHttpClient client = new OkHttpClient();
    private String credentials;

    @Override
    public void setCredentials(String username, String password, boolean isPreemptive) {
        // isPreemptive is ignored in this stub, and execute sends these basic credentials with
        // every request. sardine-android sends them up front only when isPreemptive is true;
        // otherwise it waits for the server's authentication challenge and answers it.
        credentials = Credentials.basic(username, password == null ? "" : password);
    }

    @Override
    public List<DavResource> list(String url) throws IOException {
        Request.Builder request = new Request.Builder().url(url).header("Depth", "1")
                .method("PROPFIND", RequestBody.create(PROPFIND, MediaType.get("application/xml; charset=utf-8")));
        String body;
        try (Response response = execute(request)) {
            body = response.body().string();
        }
        List<DavResource> resources = new ArrayList<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(body)));
            NodeList responses = document.getElementsByTagNameNS(DAV, "response");
            for (int i = 0; i < responses.getLength(); i++) {
                Element each = (Element) responses.item(i);
                String href = each.getElementsByTagNameNS(DAV, "href").item(0).getTextContent().trim();
                boolean collection = each.getElementsByTagNameNS(DAV, "collection").getLength() > 0;
                NodeList type = each.getElementsByTagNameNS(DAV, "getcontenttype");
                resources.add(new DavResource(href, collection ? "httpd/unix-directory"
                        : type.getLength() > 0 ? type.item(0).getTextContent().trim() : null));
            }
        } catch (Exception e) {
            throw new IOException("not a WebDAV listing: " + url, e);
        }
        return resources;
    }

    @Override
    public InputStream get(String url) throws IOException {
        Response response = execute(new Request.Builder().url(url).get());
        return response.body().byteStream();
    }

    @Override
    public void put(String url, byte[] data, String contentType) throws IOException {
        execute(new Request.Builder().url(url).put(RequestBody.create(data, MediaType.get(contentType)))).close();
    }

    @Override
    public void delete(String url) throws IOException {
        execute(new Request.Builder().url(url).delete()).close();
    }

    private Response execute(Request.Builder request) throws IOException {
        if (credentials != null) {
            request.header("Authorization", credentials);
        }
        Response response = client.newCall(request.build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException(response.code() + " " + response.message());
        }
        return response;
    }
}
