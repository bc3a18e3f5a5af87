/*
 * Stand-in for com.zhy.http.okhttp.builder.OtherRequestBuilder (okhttputils, not served on Maven
 * Central): PUT, DELETE or PATCH with the given request body.
 */
package com.zhy.http.okhttp.builder;

import okhttp3.Request;
import okhttp3.RequestBody;

public class OtherRequestBuilder extends OkHttpRequestBuilder<OtherRequestBuilder> {

    private final String method;
    private RequestBody requestBody;

    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    public OtherRequestBuilder requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    protected void method(Request.Builder builder) {
        builder.method(method, requestBody);
    }
}
