/*
 * Stand-in for com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine of sardine-android (not
 * served): WebDAV over okhttp. list is a PROPFIND with Depth 1 whose multistatus answer gives the
 * resources in the server's order (a resource whose resourcetype holds a collection is a
 * directory); get, put and delete are plain GET, PUT and DELETE. Credentials set preemptively go
 * as HTTP Basic on every request, otherwise in answer to a 401 challenge. An answer outside 2xx
 * throws an IOException with its status.
 */
package com.thegrizzlylabs.sardineandroid.impl;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;

import java.io.IOException;
import java.io.InputStream;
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

public class OkHttpSardine implements Sardine {
    private static final String DAV = "DAV:";
    private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<d:propfind xmlns:d=\"DAV:\"><d:prop><d:resourcetype/><d:getcontenttype/><d:getetag/></d:prop></d:propfind>";

    private OkHttpClient client = new OkHttpClient();

    @Override
    public void setCredentials(String username, String password, boolean isPreemptive) {
        final String credentials = Credentials.basic(username, password);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (isPreemptive) {
            builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("Authorization", credentials).build()));
        } else {
            builder.authenticator((route, response) -> response.request().header("Authorization") != null ? null
                    : response.request().newBuilder().header("Authorization", credentials).build());
        }
        client = builder.build();
    }

    @Override
    public List<DavResource> list(String url) throws IOException {
        Request request = new Request.Builder().url(url).header("Depth", "1")
                .method("PROPFIND", RequestBody.create(PROPFIND_BODY, MediaType.get("text/xml; charset=utf-8"))).build();
        try (Response response = execute(request)) {
            Document document;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                document = factory.newDocumentBuilder().parse(response.body().byteStream());
            } catch (Exception e) {
                throw new IOException("Not a WebDAV multistatus answer from " + url, e);
            }
            List<DavResource> resources = new ArrayList<>();
            NodeList responses = document.getElementsByTagNameNS(DAV, "response");
            for (int i = 0; i < responses.getLength(); i++) {
                Element entry = (Element) responses.item(i);
                String href = entry.getElementsByTagNameNS(DAV, "href").item(0).getTextContent().trim();
                boolean directory = entry.getElementsByTagNameNS(DAV, "collection").getLength() > 0;
                resources.add(new DavResource(href, directory));
            }
            return resources;
        }
    }

    @Override
    public InputStream get(String url) throws IOException {
        Response response = execute(new Request.Builder().url(url).get().build());
        return response.body().byteStream();
    }

    @Override
    public void put(String url, byte[] data, String contentType) throws IOException {
        execute(new Request.Builder().url(url).put(RequestBody.create(data, MediaType.get(contentType))).build()).close();
    }

    @Override
    public void delete(String url) throws IOException {
        execute(new Request.Builder().url(url).delete().build()).close();
    }

    private Response execute(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected response (" + response.code() + " " + response.message() + ") for "
                    + request.method() + " " + request.url());
        }
        return response;
    }
}
