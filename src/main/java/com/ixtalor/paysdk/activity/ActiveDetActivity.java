/*
 * Loads one activity entry by id and shows its title and time, and shows the page behind its
 * content field in a WebView when that field is an http or https address. The entry arrives as the
 * serializable activeBean extra; onCreate finds the views, then initData posts the id and
 * onSuccess fills the screen. The back button acts on a static MessageActivity and ActiveActivity
 * set through setContext: it hides the full-screen container and reloads both.
 */
package com.ixtalor.paysdk.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.PcenterActiveBean;
import com.ixtalor.paysdk.bean.PcenterActiveDetBean;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 说明：活动详情页面
 */
public class ActiveDetActivity extends XTBaseActivity implements NetWorkCallback{


    private static final String TAG = "ActiveDetActivity";

    /**
     * 返回按钮
     */
    private LinearLayout back;

    /**
     * 文章标题栏
     */
    private TextView title;

    /**
     * 文章内容
     */
    private WebView content;

    /**
     * 文章时间栏
     */
    private TextView time;

    /**
     * 用于传递参数用
     */
    private PcenterActiveBean activeBean;
    /**
     * 配置跳转与返回事件
     */
    private static MessageActivity messageContext;

    /**
     * 点击活动第一个按钮显示活动详情，然后返回时候执行刷新
     */
    private static ActiveActivity activeContext;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_active_det"));
        // Null when the intent lacks this extra, in which case initData sends nothing and the
        // screen keeps its layout defaults.
        activeBean = (PcenterActiveBean) getIntent().getSerializableExtra("activeBean");

        initView();
        initListener();
        initData();
    }

    private void initView() {
        //返回按钮
        back = findViewById(getId("xt_active_det_ll_back"));
        //文章标题
        title = findViewById(getId("xt_active_det_tv_title"));
        //文章内容
        content = findViewById(getId("xt_active_det_tv_content"));
        //文章时间
        time = findViewById(getId("xt_active_det_tv_time"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no MessageActivity registered the back button does nothing; the
                // ActiveActivity refresh is also reached only inside this check.
                if (messageContext != null) {
                    MessageActivity.hideFrameLayoutFull();
                    /**
                     * 活动第一个按钮使用
                     */
                    messageContext.initData();

                    /**
                     * 点击活动第一个按钮显示活动详情，然后返回时候执行刷新
                     */
                    if (activeContext != null){
                        activeContext.initData();
                    }
                }
            }
        });
    }

    /**
     * Both values go into static fields, shared by every instance until replaced.
     */
    public static void setContext(MessageActivity messageActivity,ActiveActivity active) {
        //接受容器View
        messageContext = messageActivity;
        //接受容器View
        activeContext = active;
    }


    private void initListener() {

    }

    private void initData() {
        if (activeBean != null) {
            LoginUserModel login = LoginUserModel.getInstance();
            // Without a non-empty token no request is sent and no message is shown.
            if (login != null && !TextUtils.isEmpty(login.getToken())) {
                Map<String, String> params = new HashMap<>();
                params.put("token", login.getToken());
                // The entry id is sent as article_id; the reply is matched by the
                // getSysActivityDet tag.
                params.put("article_id", activeBean.getId() + "");
                HttpCom.POST(NetRequestURL.getSysActivityDet, this, params, "getSysActivityDet");
            }
        }
    }



    @Override
    public void onSuccess(String result, String requestTag) {
        LogUtils.e(TAG, "活动详情数据：" + result);
        if (requestTag.equals("getSysActivityDet")) {
            try {
                JSONObject json = new JSONObject(result);
                int code = json.optInt("code");
                // Any code other than 1, like a failed or cancelled request, leaves the title,
                // time and WebView untouched.
                if (code == 1) {
                    JSONObject data = json.optJSONObject("data");
                    PcenterActiveDetBean activeDetBean = new PcenterActiveDetBean();
                    activeDetBean.setId(data.optInt("id"));
                    activeDetBean.setTitle(data.optString("title"));
                    activeDetBean.setDescription(data.optString("description"));
                    activeDetBean.setContent(data.optString("content"));
                    activeDetBean.setType(data.optInt("type"));
                    activeDetBean.setCreatetime(data.optString("createtime"));
                    title.setText(activeDetBean.getTitle());
                    time.setText(activeDetBean.getCreatetime());

                    // The WebView is configured on each successful reply, just before its page is
                    // loaded.
                    WebSettings webSettings = content.getSettings();

                    //如果访问的页面中有 JavaScript，则 webView 必须设置支持 JavaScript
                    webSettings.setJavaScriptEnabled(true);
                    //设置自适应屏幕，两者合用
                    webSettings.setUseWideViewPort(true); //将图片调整到适合 webView 的大小
                    webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

                    webSettings.setAppCacheEnabled(true);
                    // LOAD_NO_CACHE makes every load go to the network rather than to a stored
                    // copy.
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

                    //设置 WebView 是否支持缩放
                    webSettings.setSupportZoom(false);
                    //设置内置的缩放控件。若为false，则该WebView不可缩放
                    webSettings.setBuiltInZoomControls(false);
                    //隐藏原生的缩放控件
                    webSettings.setDisplayZoomControls(false);
                    //以兼容模式加载混合内容
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // setMixedContentMode exists only from API 21, hence the version check.
                        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    }

                    // 隐藏滚动条
                    content.setHorizontalScrollBarEnabled(false);
                    content.setVerticalScrollBarEnabled(false);

                    content.setScrollbarFadingEnabled(true);

                    // Returning the default result lets links open inside this WebView instead of
                    // being passed to another app.
                    content.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            return super.shouldOverrideUrlLoading(view, request);
                        }
                    });

                    String contentUrl = activeDetBean.getContent();
                    // Content that is not a web address is never loaded, so the WebView stays
                    // blank for plain text or HTML bodies.
                    if (isWebUrl(contentUrl)) {
                        content.loadUrl(contentUrl);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public void onFailure(String result, String requestTag) {

    }

    @Override
    public void onCancelled(Callback.CancelledException e, String requestTag) {

    }
}
