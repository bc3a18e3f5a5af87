package net.cynefen.ui.activity;

import android.content.Context;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONReader;
import com.net.eyou.contactdata.util.network.ContactCallBack;
import com.tencent.mars.xlog.Log;

import net.cynefen.ares.framework.mmkv.GMMKV;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

class MainActivity$21 extends ContactCallBack<JSONObject> {
    final MainActivity this$0;

    MainActivity$21(MainActivity activity, Context context) {
        super(context);
        this$0 = activity;
    }

    @Override
    public JSONObject parseNetworkResponse(Response response, int i) throws Exception {
        String body = new String(response.body().bytes(), "utf-8");
        ShowDilog(body);
        // The parsed object is handed to onResponse on success.
        JSONObject object = JSON.parseObject(body);
        Log.i(MainActivity.TAG, "getAllDomainlist" + object.toString());
        return object;
    }

    @Override
    public void onError(Call call, Exception e, int i) {
        super.onError(call, e, i);
    }

    @Override
    public void onResponse(JSONObject object, int i) {
        // A null result writes nothing, so any stored domain list is kept.
        if (object != null) {
            // A missing "data" array or a non-string element is caught, and nothing is stored. For
            // example, ["a","b"] is stored as "a|b", and an empty array is stored as "".
            try {
                // Store the domain list as a single "|"-separated string
                String domains = StringUtils.join(JSON.parseArray(object.getJSONArray("data").toJSONString(), String.class,
                        new JSONReader.Feature[0]).toArray(), "|");
                GMMKV.encode(GMMKV.ALL_DOMAIN_LIST, domains);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
