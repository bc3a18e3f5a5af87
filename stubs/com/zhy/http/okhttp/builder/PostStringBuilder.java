/*
 * Stand-in for com.zhy.http.okhttp.builder.PostStringBuilder (okhttputils, not served on Maven
 * Central): a POST whose body is the given text with the given media type (plain text by default).
 */
package com.zhy.http.okhttp.builder;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {

    private String content;
    private MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    protected void method(Request.Builder builder) {
        builder.post(RequestBody.create(mediaType, content == null ? "" : content));
    }
}
