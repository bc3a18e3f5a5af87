package net.cynefen.ares.account.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.mars.xlog.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.cynefen.ares.account.R;
import net.cynefen.ares.framework.base.BaseActivity;
import net.cynefen.ares.framework.util.ToastUtil;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * 服务设置
 */
public class ServiceSettingActivity extends BaseActivity {
    private ImageView mTvServersetBack;
    private EditText mEtServerServerinput;
    private Button mBtnServerSend;
    /**
     * Set on the UI thread before the probe thread starts; both the thread and the success
     * runnable read this field rather than a local copy.
     */
    private String serverString;


    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_service_setting;
    }

    @Override
    public void initView() {
        mTvServersetBack = findViewById(R.id.tv_serverset_back);
        mEtServerServerinput = findViewById(R.id.et_server_serverinput);
        mBtnServerSend = findViewById(R.id.btn_server_send);
        // Both clickable views go through onClick, which tells them apart by view id.
        mBtnServerSend.setOnClickListener(this::onClick);
        mTvServersetBack.setOnClickListener(this::onClick);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_serverset_back) {
                finish();

        } else if (id == R.id.btn_server_send) {
                // The entry is read only at tap time, so edits made while the probe runs are not
                // picked up.
                serverString = mEtServerServerinput.getText().toString();
                if (StringUtils.isNotBlank(serverString)) {
                    // This is a substring check, not a prefix check, so a scheme anywhere in the
                    // text passes; strings that still fail to parse are rejected later by
                    // HttpUrl.parse.
                    if (serverString.contains("http://") || serverString.contains("https://")) {
                        BasePopupView popupView = new XPopup.Builder(this)
                                .asLoading("正在加载中");
                        popupView.show();
                        // Calling execute on the main thread would throw
                        // NetworkOnMainThreadException on Android, so the probe runs on its own
                        // thread.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                boolean urlActive = fetchServerUrlActive(serverString);

                                if (urlActive) {
                                    // The popup and finish must be touched on the main thread,
                                    // hence the hop back through runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupView.dismiss();
                                            // The launching intent is reused as the result data,
                                            // so any extras the caller passed in come back
                                            // alongside "service".
                                            Intent intent = getIntent();
                                            intent.putExtra("service", serverString);
                                            // Callers must check for 1001 rather than RESULT_OK to
                                            // detect a chosen server.
                                            setResult(1001, intent);
                                            finish();
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupView.dismiss();
                                            ToastUtil.showToast(ServiceSettingActivity.this, getString(R.string.server_setting_noconect));
                                        }
                                    });
                                }
                            }
                        }.start();

                    } else {
                        ToastUtil.showToast(ServiceSettingActivity.this, getString(R.string.server_toast_tip));
                    }
                } else {

                    ToastUtil.showToast(ServiceSettingActivity.this, getString(R.string.server_setting_null));
                }

        }
    }

    /**
     * active 状态
     *
     * @param url
     */
    public boolean fetchServerUrlActive(String url) {


        // True only for a final code of exactly 200; other 2xx codes, errors, an address that is
        // no URL and any IOException such as a timeout give false.
        boolean result = false;

        Log.i(">>>> fetchServerUrlActive  url", url);
        // HttpUrl.parse returns null for text that is not an http or https URL; returning early
        // keeps Request.Builder.url from throwing IllegalArgumentException.
        if (HttpUrl.parse(url) == null) {
            return result;
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Only the read timeout is shortened; connecting still uses OkHttp's default connect
        // timeout.
        builder.readTimeout(5, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        Call call = client.newCall(new Request.Builder().url(url).get().build());

        try {
            Response response = call.execute();
            Log.i(">>>> fetchServerUrlActive result", response.message());
            // Closing frees the connection; the status code is still readable afterwards because
            // it is held on the Response object.
            response.close();
            if (response.code() == 200) {
                result = true;
            }

        } catch (IOException e) {
            Log.e(">>>> fetchServerUrlActive Exception", e.getMessage());
        }
        return result;
    }
}
