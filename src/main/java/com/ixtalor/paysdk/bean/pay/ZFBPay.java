/*
 * Sends a payment request with the "alipay" pay code for an order and renders what the server
 * returns. pay puts the order number, the logged-in user's token and a one-entry payList into a
 * map and posts it to the pay-order URL, passing this object as the network callback with the tag
 * "PayOrder". In onSuccess, a code of 1 makes each usable string in the data array load as HTML
 * into its own new WebView, built on the stored context. Any other code shows the reply's msg as a
 * toast. Failures are only logged, and cancellation does nothing.
 */
package com.ixtalor.paysdk.bean.pay;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.ixtalor.open.OrderInfo;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.ConfigUtils;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * onSuccess never checks requestTag, so every success reply sent to this instance is handled as a
 * pay-order reply.
 */
public class ZFBPay implements NetWorkCallback {
    private static String TAG = ZFBPay.class.getSimpleName();

    /**
     * Kept so that toasts can be shown and WebViews built when the reply arrives, after pay has
     * returned.
     */
    private Context mContext;
    private ConfigUtils mConfig;

    public ZFBPay(Context mContext){
        this.mContext = mContext;
        mConfig = new ConfigUtils(mContext);
    }

    /**
     * Sends nothing when there is no login model or its token is empty, and shows a login prompt
     * toast instead. On the logged-in path orderInfo must not be null, because its price is read.
     */
    public void pay(String orderNumber, OrderInfo orderInfo){
        LoginUserModel userModel = LoginUserModel.getInstance();
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
            Map<String, String> params = new HashMap<>();
            params.put("ordernumber", orderNumber);
            params.put("token", userModel.getToken());
            // The order type is always "spend", and pay_password is sent as an empty string.
            params.put("order_type","spend");
            params.put("pay_password", "");
            // params holds only strings, so the payment list is turned into a JSON array string by
            // Gson. For example, a price whose string form is 6.0 gives one object with pay_code
            // alipay, pay_amount "6.0" and an empty pay_extend_id.
            List<Map<String, Object>> listBeans = new ArrayList<>();
            Map<String, Object> bean = new HashMap<>();
            bean.put("pay_code","alipay");
            bean.put("pay_amount",orderInfo.getProductPrice() + "");
            bean.put("pay_extend_id","");
            listBeans.add(bean);
            params.put("payList",new Gson().toJson(listBeans));
            // This object is passed as the callback, and "PayOrder" is the tag that arrives in
            // requestTag.
            HttpCom.POST(NetRequestURL.payOrder, this, params, "PayOrder");
        }else{
            ToastUtil.show(mContext,"请登录");
        }
    }

    @Override
    public void onSuccess(String result, String requestTag) {
        LogUtils.i(TAG, "订单支付请求返回数据：" + requestTag + ":" + result);
        try {
            // Only this constructor can throw JSONException here, because the opt getters return
            // defaults instead.
            JSONObject objRoot = new JSONObject(result);
            // Only code 1 counts as success. A missing code reads as 0 and goes to the toast
            // branch, which shows an empty string if msg is also missing.
            int code = objRoot.optInt("code");
            if (code == 1) {
                // If data is missing or is not an array, the result is null, and handling ends
                // with no message, as it does for an empty array.
                JSONArray jsonArray = objRoot.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i=0;i<jsonArray.length();i++){
                        String htmlData = jsonArray.optString(i);
                        // optString turns a JSON null entry into the text "null", so that text is
                        // skipped along with empty strings.
                        if (htmlData != null && !htmlData.equals("") && !htmlData.equals("null")) {
                            WebView mWebView = new WebView(mContext);
                            WebSettings webSettings = mWebView.getSettings();
                            //如果访问的页面中要与JavaScript交互，则webview必须设置支持JavaScript
                            webSettings.setJavaScriptEnabled(true);
                            //设置自适应屏幕，两者合用
                            //将图片调整到适合WebView的大小
                            webSettings.setUseWideViewPort(true);
                            //缩放至屏幕的大小
                            webSettings.setLoadWithOverviewMode(true);
                            //其他细节操作
                            //开启 Application Caches 功能
                            webSettings.setAppCacheEnabled(true);
                            //设置缓存模式
                            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                            webSettings.setSupportZoom(false);
                            webSettings.setBuiltInZoomControls(false);
                            //去掉缩放按钮
                            webSettings.setDisplayZoomControls(false);
                            //开启 DOM storage API 功能
                            webSettings.setDomStorageEnabled(true);
                            //WebView从5.0.0开始默认不允许混合模式，https中不加载http资源。
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                                } else {
                                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                                }
                            }
                            // The fragment is wrapped in html tags first. Loading it as base64 of
                            // its utf-8 bytes keeps non-ASCII text, '%' and '#' intact.
                            mWebView.loadData(Base64.encodeToString(getHtmlData(htmlData).getBytes(StandardCharsets.UTF_8),
                                    Base64.NO_PADDING), "text/html;charset=utf-8", "base64");
                            // The default shouldOverrideUrlLoading returns false, so with this
                            // client set, navigation from the loaded page stays inside this
                            // WebView.
                            mWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    return super.shouldOverrideUrlLoading(view, url);
                                }
                            });
                        }
                    }
                }
            }else {
                ToastUtil.show(mContext,objRoot.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG,requestTag+"=数据解析异常");
        }
    }

    @Override
    public void onFailure(String error, String requestTag) {
        // Failures are logged only, and the user sees nothing.
        LogUtils.i(TAG,requestTag+"--->onFailure:  "+error);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String requestTag) {

    }

    /**
     * Adds only the html tags, with no head or body. For example, "<p>x</p>" becomes
     * "<html><p>x</p></html>".
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<html>";
        return head + bodyHTML + "</html>";
    }
}
