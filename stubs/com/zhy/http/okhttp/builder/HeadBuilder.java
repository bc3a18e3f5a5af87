/*
 * Stand-in for com.zhy.http.okhttp.builder.HeadBuilder (okhttputils, not served on Maven Central):
 * a HEAD with its params in the URL's query.
 */
package com.zhy.http.okhttp.builder;

import okhttp3.Request;

public class HeadBuilder extends GetBuilder {

    @Override
    protected void method(Request.Builder builder) {
        builder.url(urlWithParams()).head();
    }
}
