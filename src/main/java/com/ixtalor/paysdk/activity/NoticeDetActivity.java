/*
 * Shows the detail of one notice. onCreate reads a PcenterNoticeBean from the intent extra
 * "noticeBean" and posts its id with the login token. onSuccess fills the title and time labels
 * and loads the returned content into a WebView as a URL. The back button uses two static
 * references set by setContext: it hides MessageActivity's full frame and asks both the message
 * screen and the notice list to load their data again.
 */
package com.ixtalor.paysdk.activity;

import android.annotation.TargetApi;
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
import com.ixtalor.paysdk.bean.PcenterNoticeBean;
import com.ixtalor.paysdk.bean.PcenterNoticeDetBean;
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
 * 用户中心公告详情界面
 *
 */
public class NoticeDetActivity extends XTBaseActivity implements NetWorkCallback {

    private static final String TAG = "NoticeDetActivity";
    private LinearLayout back;
    /**
     * Static, like noticeActivity below; both are set only through setContext and shared by every
     * instance.
     */
    private static MessageActivity messageContext;
    private static NoticeActivity noticeActivity;
    private TextView title;
    private WebView content;
    private TextView time;

    private PcenterNoticeBean noticeBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_notice_det"));
        // If the extra is missing, noticeBean is null and initData sends nothing, so the screen
        // stays empty.
        noticeBean = (PcenterNoticeBean) getIntent().getSerializableExtra("noticeBean");
        initView();
        initListener();
        initData();
    }

    private void initView() {
        back = findViewById(getId("xt_notice_det_ll_back"));
        title = findViewById(getId("xt_notice_det_tv_title"));
        content = findViewById(getId("xt_notice_det_tv_content"));
        time = findViewById(getId("xt_notice_det_tv_time"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does nothing unless a MessageActivity has been registered. The notice list
                // reloads only if one was passed as well, and this activity is not finished here.
                if (messageContext != null) {
                    MessageActivity.hideFrameLayoutFull();
                    messageContext.initData();
                    if (noticeActivity != null) {
                        noticeActivity.initData();
                    }
                }
            }
        });
    }

    public static void setContext(MessageActivity messageActivity, NoticeActivity noticeActivity) {
        messageContext = messageActivity;
        NoticeDetActivity.noticeActivity = noticeActivity;
    }

    private void initListener() {

    }

    private void initData() {
        // Nothing is sent without a bean or a non-empty token, and no message is shown in that
        // case.
        if (noticeBean != null) {
            LoginUserModel userModel = LoginUserModel.getInstance();
            if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
                Map<String, String> map = new HashMap<>();
                map.put("token", userModel.getToken());
                // The notice id is sent as a decimal string; for example, id 42 becomes "42".
                map.put("article_id", noticeBean.getId() + "");
                HttpCom.POST(NetRequestURL.getMessageDet, this, map, "getNoticeDet");
            }
        }
    }

    @Override
    public void onSuccess(String results, String type) {
        LogUtils.e(TAG, "公告详情数据：" + results);
        if (type.equals("getNoticeDet")) {
            try {
                JSONObject jsonObject = new JSONObject(results);
                int code = jsonObject.optInt("code");
                // Only code 1 fills the screen; other codes leave it blank.
                if (code == 1) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    JSONObject article = data.optJSONObject("article");
                    PcenterNoticeDetBean noticeDetBean = new PcenterNoticeDetBean();
                    noticeDetBean.setId(article.optInt("id"));
                    noticeDetBean.setTitle(article.optString("title"));
                    noticeDetBean.setDescription(article.optString("description"));
                    noticeDetBean.setContent(article.optString("content"));
                    noticeDetBean.setType(article.optInt("type"));
                    noticeDetBean.setCreatetime(article.optString("createtime"));
                    int total = data.optInt("total");
                    title.setText(noticeDetBean.getTitle());
                    time.setText(noticeDetBean.getCreatetime());
                    // The WebView settings are applied on each successful reply, before loadUrl,
                    // so they hold for the page being loaded.
                    WebSettings webSettings = content.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
                    webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
                    // 设置缓存模式
                    webSettings.setAppCacheEnabled(true); // 开启 Application Caches 功能
                    // LOAD_NO_CACHE fetches the page from the network every time, even though the
                    // application cache is switched on above.
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webSettings.setSupportZoom(false);//设置不可缩放
                    webSettings.setBuiltInZoomControls(false); //设置不可缩放
                    webSettings.setDisplayZoomControls(false); //设置不可缩放
                    // Mixed-content modes exist only from API 21, so older devices keep their
                    // default.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    }
                    content.setHorizontalScrollBarEnabled(false);
                    content.setVerticalScrollBarEnabled(false);
                    content.setScrollbarFadingEnabled(true); // 滚动条不使用时渐隐
                    // Once a WebViewClient is set, links open inside this WebView; the default
                    // shouldOverrideUrlLoading returns false, and calling super keeps that
                    // behaviour.
                    content.setWebViewClient(new WebViewClient() {
                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            return super.shouldOverrideUrlLoading(view, request);
                        }
                    });
                    // The article's "content" field is treated as a URL to load, not as HTML
                    // markup.
                    content.loadUrl(noticeDetBean.getContent());
                }
            } catch (JSONException e) {
                // A reply that cannot be parsed is only printed, and the labels and the WebView
                // stay empty.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(String results, String type) {

    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String type) {

    }
}
