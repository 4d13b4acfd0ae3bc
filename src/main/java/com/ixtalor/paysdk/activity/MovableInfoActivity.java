package com.ixtalor.paysdk.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.MovableBean;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Detail page for one MovableBean. It asks the server for the page address and shows it in a
 * WebView.
 */
public class MovableInfoActivity extends XTBaseActivity {
    private static String TAG = "MovableInfoActivity";
    private TextView tvBack;
    private WebView webView;
    private GameActivity gameActivity;
    private MovableBean movableBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_movable_info"));
        gameActivity = (GameActivity) getIntent().getSerializableExtra("gameContext");
        // The movableBean extra is required, because initData reads its id.
        movableBean = (MovableBean) getIntent().getSerializableExtra("movableBean");
        initView();
        initListener();
        initData();
    }

    private void initView() {
        tvBack = findViewById(getId("xt_tv_back"));
        webView = findViewById(getId("xt_movable_web_view"));
    }

    private void initListener() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole overlay in GameActivity through its static method instead of
                // finishing this page, which runs embedded.
                GameActivity.hideFrameLayoutFull();
            }
        });
    }

    private void initData() {
        Map<String, String> params = new HashMap<>();
        // The id is sent as a decimal string, so 42 becomes "42".
        params.put("activity_id", movableBean.getId() + "");
        HttpCom.POST(NetRequestURL.getActivityContent, mNetworkCallback, params, "getActivityContent");
    }


    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            if (tag.equals("getActivityContent")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code"); //1成功
                    // Any other code leaves the WebView blank without a message.
                    if (code == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String href = data.optString("href");
                        // Settings are applied before loadUrl so that the page loads with them in
                        // effect.
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setUseWideViewPort(true);
                        webSettings.setLoadWithOverviewMode(true);
                        webSettings.setAppCacheEnabled(true);
                        // Every load goes to the network even though the app cache is enabled.
                        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                        webSettings.setSupportZoom(false);
                        webSettings.setBuiltInZoomControls(false);
                        webSettings.setDisplayZoomControls(false);
                        webSettings.setDomStorageEnabled(true);
                        // setMixedContentMode exists only from API 21, hence the version check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                        }
                        webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
                        webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
                        webView.setScrollbarFadingEnabled(true);
                        webView.loadUrl(href);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "活动详情数据解析异常:" + e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(String result, String tag) {
            LogUtils.logerI(TAG, tag + "：" + result);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.logerI(TAG, tag + "请求取消");
        }
    };

}
