package net.cynefen.ui.activity;

import android.content.Context;

import com.net.eyou.contactdata.util.network.ContactCallBack;
import com.tencent.mars.xlog.Log;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Callback for the getMialuserList request. The body is only shown and logged, and parsing returns
 * null, so onResponse always receives null.
 */
class MainActivity$17 extends ContactCallBack {
    final MainActivity this$0;

    MainActivity$17(MainActivity activity, Context context) {
        super(context);
        this$0 = activity;
    }

    @Override
    public Object parseNetworkResponse(Response response, int i) throws Exception {
        // An OkHttp body can be read only once, so it is read here and decoded as UTF-8.
        String body = new String(response.body().bytes(), "utf-8");
        ShowDilog(body);
        Log.e("getMialuserList", body);
        return null;
    }

    @Override
    public void onError(Call call, Exception e, int i) {
        super.onError(call, e, i);
        Log.e("getMialuserList", "onError---" + e.getLocalizedMessage());
    }

    @Override
    public void onResponse(Object obj, int i) {
        Log.e("getMialuserList", "onResponse-------------------------------");
    }
}
