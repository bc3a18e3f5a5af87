/*
 * Adapts Retrofit's Callback so that subclasses handle only HTTP 200 in onSuccessful. Other status
 * codes and transport failures both go to onFail, which logs them. Exceptions thrown by either
 * hook are caught and logged, so they never reach Retrofit's callback executor.
 */
package com.pelvora.push.core;

import com.tencent.mars.xlog.Log;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class PushCallBack<T> implements Callback<T> {

    /**
     * Named after the runtime subclass, not PushCallBack.
     */
    private String TAG = getClass().getSimpleName();

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Only exactly 200 counts; a 201 or 204, which Retrofit treats as successful, goes to
        // onFail.
        if (200 == response.code()) {
            try {
                Log.i(TAG, ">>>> vpush api [%s] success", response.toString());
                onSuccessful(call, response);
            } catch (Exception e) {
                Log.e(TAG, ">>>> vpush onSuccessful response parsing failed [error: %s]", e);
            }
        } else {
            try {
                onFail(call, null, response);
            } catch (Exception e) {
                Log.e(TAG, ">>>> vpush request restful api onResponse failed [error: %s]", e);
            }
        }
    }

    public abstract void onSuccessful(Call<T> call, Response<T> response);

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        try {
            // A transport failure has no response, so onFail receives null for it.
            onFail(call, t, null);
        } catch (Exception e) {
            Log.e(TAG, ">>>> vpush request restful api onFailure failed [error: %s]", e);
        }
    }

    /**
     * Subclasses log their own message and then call this. A null response means a transport
     * failure with only the throwable to log. Otherwise it logs the status, the raw response and
     * the error body, which can be read once.
     */
    protected void onFail(Call<T> call, Throwable t, Response<T> response) {
        try {
            if (null == response){
                if (null != t){
                    Log.e(TAG, ">>>> vpush request restful api failed [error: %s]", t);
                }
                return;
            }

            Log.e(TAG, ">>>> vpush request restful api failed：【%s : %s】", response.code(), response.raw().toString());

            if (null != response.errorBody()){
                try {
                    Log.e(TAG, ">>>> vpush restful response error：【%s】", response.errorBody().string());
                } catch (IOException e) {
                    Log.e(TAG, ">>>> vpush onFail response parsing failed [error: %s]", e);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, ">>>> vpush onFail response parsing failed [error: %s]", e);
        }
    }
}
