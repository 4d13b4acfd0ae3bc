/*
 * Shows the detail page for one advisory item inside a web view. onCreate reads the item from the
 * launching intent, finds the views, wires the back button, then posts the item's id to the
 * server. The response comes back asynchronously through mNetworkCallback. When the response code
 * is 1, the callback configures the WebView and loads the "href" returned in the response data.
 */
package com.ixtalor.paysdk.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.AdvisoryBean;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class AdvisoryInfoActivity extends XTBaseActivity{
    private static String TAG = "AdvisoryInfoActivity";

    private GameActivity gameActivity;
    private TextView tvBack;

    private WebView webView;
    private AdvisoryBean advisoryBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_advisory_info"));

        // Both extras are cast from Serializable, and getSerializableExtra yields null for an
        // absent key. initData dereferences advisoryBean, so the launching intent must supply
        // "advisoryBean".
        gameActivity = (GameActivity) getIntent().getSerializableExtra("gameContext");
        advisoryBean = (AdvisoryBean) getIntent().getSerializableExtra("advisoryBean");

        // Views must be looked up first, because the listener uses tvBack and the network callback
        // uses webView.
        initView();  //初始化视图
        initListener();  //初始化监听器
        initData();  //初始化数据

    }

    private void initView() {
        tvBack = findViewById(getId("xt_tv_back"));

        webView = findViewById(getId("xt_advisory_web_view"));
    }

    private void initListener() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does not call finish(); it hides GameActivity's full-frame layout through a
                // static call, so this activity is not finished here.
                GameActivity.hideFrameLayoutFull();
            }
        });
    }

    private void initData() {
        Map<String, String> params = new HashMap<>();
        // Concatenating with "" turns the id into the string parameter, e.g. id 42 becomes "42".
        params.put("information_id",advisoryBean.getId()+"");

        // The tag string is passed back to the callback, and onSuccess compares it to pick which
        // response to handle.
        HttpCom.POST(NetRequestURL.getInformationContent,mNetworkCallback,params,"getInformationContent");
    }

    /**
     * As a field initializer, this callback exists from construction, before onCreate, so it is
     * ready when initData posts.
     */
    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            if (tag.equals("getInformationContent")){
                try {
                    JSONObject object = new JSONObject(result);
                    int state = object.optInt("code");
                    // Only code 1 loads the page. optInt returns 0 when "code" is missing, so any
                    // other or absent code leaves the web view empty.
                    if (state == 1){
                        JSONObject data = object.optJSONObject("data");
                        // optString returns "" when "href" is absent, and that value is still
                        // passed to loadUrl below.
                        String url = data.optString("href");

                        WebSettings webSettings = webView.getSettings();
                        // WebView开启js功能
                        webSettings.setJavaScriptEnabled(true);

                        // 设置 WebView 覆盖窗口模式
                        webSettings.setUseWideViewPort(true);
                        webSettings.setLoadWithOverviewMode(true);

                        // 设置 WebView 缓存
                        webSettings.setAppCacheEnabled(true);
                        // LOAD_NO_CACHE makes each load fetch from the network even though app
                        // cache is enabled above.
                        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

                        //设置WebView不支持缩放
                        webSettings.setSupportZoom(false);
                        webSettings.setBuiltInZoomControls(false);
                        // 不显示缩放按钮
                        webSettings.setDisplayZoomControls(false);

                        //启用DOM存储
                        webSettings.setDomStorageEnabled(true);

                        // 支持http/https混合加载
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // setMixedContentMode only exists from API 21 (Lollipop), hence the
                            // version guard.
                            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                        }

                        // WebView去除滚动条
                        webView.setHorizontalScrollBarEnabled(false);
                        webView.setVerticalScrollBarEnabled(false);
                        webView.setScrollbarFadingEnabled(true);
                        webView.loadUrl(url); // 载入该地址
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse failure the error is only logged and the page stays blank.
                    LogUtils.logerE(TAG,"资讯详情数据解析异常:"+e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(String ex, String tag) {
            LogUtils.logerI(TAG,tag+"："+ex);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.logerI(TAG,tag+"请求取消");
        }
    };
}
