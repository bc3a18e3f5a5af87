/*
 * Keeps one device's registration and tag state in step with a push server over Retrofit. init
 * loads the stored device info and default tag, reads the server base URL and posts the device
 * info; the id the server returns is saved on the device. deviceRegister sends the current push
 * token and then re-sends the held tag, and addTag only sends once both a token and a device id
 * above 0 exist. Tag state lives in mTagInfo and in the tag list kept through PushUtils, and the
 * success handlers change both. init must run first, because getRetrofit builds its single client
 * from baseUrl on the first call.
 */
package com.pelvora.push.core;

import android.content.Context;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.support.retrofit.Retrofit2ConverterFactory;
import com.pelvora.push.modle.DeviceInfo;
import com.pelvora.push.modle.TagInfo;
import com.pelvora.push.network.ApiService;
import com.pelvora.push.network.PushDate;
import com.pelvora.push.util.PushUtils;
import com.tencent.mars.xlog.Log;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public abstract class AbsPushClient implements IPushClient {

    /**
     * Metadata key that init passes to PushUtils.getStringValueInMetaData to read the server base
     * URL.
     */
    private static final String Host_Meta_Data = "VPUSH_SERVER_HOST";

    private static final String TAG = AbsPushClient.class.getSimpleName();

    protected DeviceInfo mDeviceInfo;

    protected TagInfo mTagInfo;

    /**
     * Stays empty until init reads it; getRetrofit fixes whatever value is here on its first call,
     * so later changes have no effect.
     */
    private String baseUrl = "";

    /**
     * Set only on the first getRetrofit call, when the Retrofit instance is built from it.
     */
    OkHttpClient.Builder httpClient;

    private Retrofit mRetrofit;

    /**
     * Builds one Retrofit instance lazily and returns that same instance on every later call. The
     * instance logs full HTTP bodies and converts JSON with fastjson2; the else branch only logs
     * the base URL already in use.
     */
    public Retrofit getRetrofit() {
        if (mRetrofit == null) {

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // BODY level logs the headers and bodies of every request and response, including the
            // device info and tokens sent.
            loggingInterceptor.level(HttpLoggingInterceptor.Level.BODY);

            httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(loggingInterceptor);

            mRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(new Retrofit2ConverterFactory())
                    .client(httpClient.build())
                    .build();
        } else {
            Log.e(TAG, ">>>> vpush mRetrofit base url is %s", mRetrofit.baseUrl());
        }
        return mRetrofit;
    }

    @Override
    public void init(Context context) {
        // Device info comes from local storage, so an id saved by an earlier run is present before
        // any request is made.
        mDeviceInfo = new DeviceInfo().loadDeviceInfo(context);
        // Null when no stored tag has the saved default name.
        mTagInfo = getDefaultTagLocal();
        // Must come before getRetrofit below, since the Retrofit instance takes this value as its
        // base URL when first built.
        baseUrl = PushUtils.getStringValueInMetaData(context, Host_Meta_Data);
        Log.i(TAG, ">>>> vpush initialize server url [%s]", baseUrl);

        ApiService apiService = getRetrofit().create(ApiService.class);
        Call<PushDate> call = apiService.initPush(this.mDeviceInfo);
        Log.i(TAG, ">>>> vpush initialize device info [%s]", JSON.toJSONString(mDeviceInfo));
        call.enqueue(new PushCallBack<PushDate>() {
            @Override
            public void onSuccessful(Call<PushDate> call, Response<PushDate> response) {
                PushDate date = response.body();
                Log.i(TAG, ">>>> vpush initialize client commit device infomation [%s]", JSON.toJSONString(date));
                // A code of 0 counts as success; the data string is parsed as JSON and its id
                // becomes the device id that addTag needs to be above 0. For example, data
                // {"id":42} stores id 42, while a missing id gives 0 through getIntValue, and
                // addTag then keeps refusing to send.
                if (date.getCode() == 0) {
                    JSONObject object = JSON.parseObject(date.getData());
                    mDeviceInfo.setId(object.getIntValue("id"));
                    mDeviceInfo.saveDeviceInfo();
                }
            }

            @Override
            protected void onFail(Call<PushDate> call, Throwable t, Response<PushDate> response) {
                Log.e(TAG, ">>>> vpush initialize client commit device infomation failed");
                super.onFail(call, t, response);
            }
        });
    }

    /**
     * The token and state 1 are saved locally before the request goes out, so the stored device
     * info shows them even when registration fails.
     */
    public void deviceRegister() {
        String token = getPushToken();
        ApiService apiService = getRetrofit().create(ApiService.class);
        mDeviceInfo.setDeviceToken(token);
        mDeviceInfo.setDeviceState(1);
        mDeviceInfo.saveDeviceInfo();
        Log.i(TAG, ">>>> vpush register device to server [%s]", JSON.toJSONString(mDeviceInfo));
        apiService.registerPush(mDeviceInfo)
                .enqueue(new PushCallBack<PushDate>() {
                    @Override
                    public void onSuccessful(Call<PushDate> call, Response<PushDate> response) {
                        Log.i(TAG, ">>>> vpush register device success [%s]", response.toString());
                        // The tag is re-sent when no token is recorded for it, the push token has
                        // changed or the server has not yet answered it with an id. If the device
                        // id from init has not arrived yet, addTag only logs and the tag stays
                        // pending, so it is sent again at the next registration.
                        if (mTagInfo != null) {
                            if (StringUtils.isBlank(mTagInfo.getTagDeviceToken())
                                    || (!token.equals(mTagInfo.getTagDeviceToken())) || mTagInfo.getId() <= 0) {
                                mTagInfo.setTagDeviceToken(token);
                                addTag(mTagInfo.getTagName());
                            }
                        }
                    }

                    @Override
                    protected void onFail(Call<PushDate> call, Throwable t, Response<PushDate> response) {
                        Log.e(TAG, ">>>> vpush register device failed");
                        super.onFail(call, t, response);
                    }
                });
    }

    public void deviceUnregister() {
        ApiService apiService = getRetrofit().create(ApiService.class);
        Log.i(TAG, ">>>> vpush unRegister device : [%s]", JSON.toJSONString(mDeviceInfo));
        apiService.unregisterPush(mDeviceInfo).enqueue(new PushCallBack<PushDate>() {
            @Override
            public void onSuccessful(Call<PushDate> call, Response<PushDate> response) {
                // State 2 is stored only after an HTTP 200; on failure the local state stays as it
                // was.
                mDeviceInfo.setDeviceState(2);
                mDeviceInfo.saveDeviceInfo();
                Log.i(TAG, ">>>> vpush unRegister device successed : [%s]", response.toString());
            }

            @Override
            protected void onFail(Call<PushDate> call, Throwable t, Response<PushDate> response) {
                Log.e(TAG, ">>>> vpush unRegister device failed");
                super.onFail(call, t, response);
            }
        });
    }

    @Override
    public void addTag(String tagName) {
        String token = getPushToken();
        // Both the token and a server-issued device id are needed; before init's callback has
        // stored the id, every call takes the else branch.
        if (StringUtils.isNotBlank(token)
                && mDeviceInfo != null
                && mDeviceInfo.getId() > 0) {
            TagInfo tag = new TagInfo();
            tag.setTagName(tagName);
            tag.setTagBadges(0);
            tag.setTagState(1);
            tag.setTagPushSwitch(1);
            tag.setDeviceId(mDeviceInfo.getId());
            tag.setTagPusyType(getPlatformCode());
            tag.setTagDeviceToken(token);

            Log.i(TAG, ">>>> vpush addTag to server : [%s]", JSON.toJSONString(tag));
            ApiService apiService = getRetrofit().create(ApiService.class);
            apiService.setTag(tag).enqueue(new PushCallBack<PushDate>() {
                @Override
                public void onSuccessful(Call<PushDate> call, Response<PushDate> response) {
                    PushDate date = response.body();
                    if (date != null && date.getCode() == 0) {
                        JSONObject object = JSON.parseObject(date.getData());
                        tag.setId(object.getIntValue("id"));
                        saveTagLocal(tag);
                    }
                    Log.i(TAG, ">>>> vpush addTag to server successed : [%s]", response.toString());
                }

                @Override
                protected void onFail(Call<PushDate> call, Throwable t, Response<PushDate> response) {
                    Log.e(TAG, ">>>> vpush addTag to server failed");
                    super.onFail(call, t, response);
                }
            });
        } else {
            Log.e(TAG, ">>>> vpush addTag failed, token or id is null");
            // The name is kept in memory only when no tag is held, so deviceRegister's callback
            // can send it later. When mTagInfo already holds a tag, that tag stays and the new
            // name is not kept.
            if (mTagInfo == null) {
                mTagInfo = new TagInfo();
                mTagInfo.setTagName(tagName);
            }
        }
    }

    /**
     * The default name is always updated. The tag becomes mTagInfo and replaces an equal stored
     * TagInfo, so the stored tag carries the id that the server last answered for it.
     */
    private void saveTagLocal(TagInfo tagInfo) {
        // Writes the default name first, so a later init finds this tag through
        // getDefaultTagLocal.
        PushUtils.setDefaultTag(tagInfo.getTagName());
        List<TagInfo> tagInfos = PushUtils.getAllTags();
        if (tagInfos.size() > 0) {
            tagInfos.remove(tagInfo);
            tagInfos.add(tagInfo);
            mTagInfo = tagInfo;
        } else {
            tagInfos.add(tagInfo);
            mTagInfo = tagInfo;
        }
        PushUtils.setAllTags(tagInfos);
    }

    /**
     * Returns the first stored tag whose name equals the saved default name. It returns null when
     * none matches, including when the stored list is empty.
     */
    private TagInfo getDefaultTagLocal() {
        String defaultTag = PushUtils.getDefaultTag();
        List<TagInfo> tagInfos = PushUtils.getAllTags();
        for (TagInfo info : tagInfos) {
            if (info.getTagName().equals(defaultTag)) {
                Log.i(TAG, ">>>> vpush get default tag from local [%s]", JSON.toJSONString(info));
                return info;
            }
        }
        return null;
    }

    @Override
    public void defaultTag(String tagName) {
        // The default name is saved even when no stored tag has it. mTagInfo changes only on a
        // match; otherwise the earlier tag stays held.
        PushUtils.setDefaultTag(tagName);
        List<TagInfo> tagInfos = PushUtils.getAllTags();
        for (TagInfo info : tagInfos) {
            if (info.getTagName().equals(tagName)) {
                mTagInfo = info;
                break;
            }
        }
    }

    @Override
    public List<TagInfo> getTags() {
        return null;
    }

    @Override
    public void deleteTag(TagInfo tagInfo) {
        // The tag takes the id and device of the stored tag of its name; an id greater than 0
        // means the server confirmed it. On success it leaves the stored tag list, and the
        // in-memory reference is cleared when it holds this tag.
        for (TagInfo info : PushUtils.getAllTags()) {
            if (info.getTagName().equals(tagInfo.getTagName())) {
                // When several stored tags share the name, the last one in the list supplies the
                // id and device id.
                tagInfo.setId(info.getId());
                tagInfo.setDeviceId(info.getDeviceId());
            }
        }
        // A stored tag whose id is still 0, or a name with no stored tag, sends nothing.
        if (tagInfo.getId() > 0) {
            ApiService apiService = getRetrofit().create(ApiService.class);
            Log.i(TAG, ">>>> vpush deleteTag : [%s]", JSON.toJSONString(tagInfo));
            apiService.removeTag(tagInfo.getId())
                    .enqueue(new PushCallBack<PushDate>() {
                        @Override
                        public void onSuccessful(Call<PushDate> call, Response<PushDate> response) {
                            List<TagInfo> tagInfos = PushUtils.getAllTags();
                            // Removal relies on TagInfo equality, since this is the caller's
                            // object after it took the stored id and device id.
                            tagInfos.remove(tagInfo);
                            PushUtils.setAllTags(tagInfos);
                            if (tagInfo.equals(mTagInfo)) {
                                mTagInfo = null;
                            }
                            Log.i(TAG, ">>>> vpush deleteTag success : [%s]", JSON.toJSONString(response));
                        }

                        @Override
                        protected void onFail(Call<PushDate> call, Throwable t, Response<PushDate> response) {
                            Log.e(TAG, ">>>> vpush deleteTag failed");
                            super.onFail(call, t, response);
                        }
                    });
        } else {
            Log.i(TAG, ">>>> vpush delete tag failed : [%s]", "no confirmed tag of this name");
        }
    }

    @Override
    public void cleanDeviceBindingTag() {
        ApiService apiService = getRetrofit().create(ApiService.class);
        Log.i(TAG, ">>>> vpush cleanDeviceBindingTag : [%s]", JSON.toJSONString(mDeviceInfo));
        // Sends the device id as DeviceInfo holds it, so before init's callback has stored an id
        // the request carries that unset value.
        apiService.cleanTag(mDeviceInfo.getId())
                .enqueue(new PushCallBack<PushDate>() {
                    @Override
                    public void onSuccessful(Call<PushDate> call, Response<PushDate> response) {
                        Log.i(TAG, ">>>> vpush cleanDeviceBindingTag success : [%s]", JSON.toJSONString(response));
                    }

                    @Override
                    protected void onFail(Call<PushDate> call, Throwable t, Response<PushDate> response) {
                        Log.e(TAG, ">>>> vpush cleanDeviceBindingTag failed");
                        super.onFail(call, t, response);
                    }
                });
    }

    @Override
    public void setBadges(int count) {
        ApiService apiService = getRetrofit().create(ApiService.class);
        TagInfo info = new TagInfo();
        // Nothing is sent while no tag is held. The request carries the tag name, count, state
        // and switch, but no tag id.
        if (mTagInfo == null) {
            Log.i(TAG, ">>>> vpush setBadges failed : [%s]", "mTagInfo is null");
            return;
        }
        info.setTagName(mTagInfo.getTagName());
        info.setTagBadges(count);
        info.setTagState(1);
        info.setTagPushSwitch(1);
        Log.i(TAG, ">>>> vpush setBadges : [%s]", JSON.toJSONString(info));
        apiService.updateBadges(info)
                .enqueue(new PushCallBack<PushDate>() {
                    @Override
                    public void onSuccessful(Call<PushDate> call, Response<PushDate> response) {
                        Log.i(TAG, ">>>> vpush setBadges success : [%s]", JSON.toJSONString(response));
                    }

                    @Override
                    protected void onFail(Call<PushDate> call, Throwable t, Response<PushDate> response) {
                        Log.e(TAG, ">>>> vpush setBadges failed");
                        super.onFail(call, t, response);
                    }
                });
    }

    @Override
    public void setPushSwitch(boolean isOpen) {
        ApiService apiService = getRetrofit().create(ApiService.class);
        if (isOpen) {
            Log.i(TAG, ">>>> vpush setPushSwitch open : [%s]", JSON.toJSONString(mTagInfo));
        } else {
            Log.i(TAG, ">>>> vpush setPushSwitch off : [%s]", JSON.toJSONString(mTagInfo));
        }
        // Nothing is sent while no tag is held. The switch is sent as 1 for open and 0 for closed.
        if (mTagInfo == null) {
            Log.i(TAG, ">>>> vpush setPushSwitch failed : [%s]", "mTagInfo is null");
            return;
        }
        // The tag is addressed by its id. A tag that addTag's else branch created has only its
        // name set, so its id has not come from the server.
        apiService.switchOpenOff(mTagInfo.getId(), isOpen ? 1 : 0)
                .enqueue(new PushCallBack<PushDate>() {
                    @Override
                    public void onSuccessful(Call<PushDate> call, Response<PushDate> response) {
                        Log.i(TAG, ">>>> vpush setPushSwitch success : [%s]", JSON.toJSONString(response));
                    }

                    @Override
                    protected void onFail(Call<PushDate> call, Throwable t, Response<PushDate> response) {
                        Log.e(TAG, ">>>> vpush setPushSwitch failed");
                        super.onFail(call, t, response);
                    }
                });
    }

}
