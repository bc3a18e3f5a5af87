/*
 * Declares the push server's Retrofit endpoints; each returns a Call<PushDate> the caller must
 * execute or enqueue. Device calls post a DeviceInfo body, tag calls send a TagInfo body or put
 * ids into the path.
 */
package com.pelvora.push.network;

import com.pelvora.push.modle.DeviceInfo;
import com.pelvora.push.modle.TagInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The push server's REST calls, relative to VPUSH_SERVER_HOST.
 */
public interface ApiService {

    @POST("device/init")
    Call<PushDate> initPush(@Body DeviceInfo deviceInfo);

    @POST("device/register")
    Call<PushDate> registerPush(@Body DeviceInfo deviceInfo);

    @POST("device/unregister")
    Call<PushDate> unregisterPush(@Body DeviceInfo deviceInfo);

    @POST("tag")
    Call<PushDate> setTag(@Body TagInfo tagInfo);

    @DELETE("tag/{id}")
    Call<PushDate> removeTag(@Path("id") int tagId);

    @DELETE("device/{id}/tags")
    Call<PushDate> cleanTag(@Path("id") int deviceId);

    @PUT("tag/badges")
    Call<PushDate> updateBadges(@Body TagInfo tagInfo);

    /**
     * onOff goes into the URL as a number: tag 3 with 1 becomes tag/3/switch/1.
     */
    @PUT("tag/{id}/switch/{onOff}")
    Call<PushDate> switchOpenOff(@Path("id") int tagId, @Path("onOff") int onOff);
}
