/*
 * Shows server-supplied payment HTML in a WebView and finishes with result code 666 and a
 * "pay_result" of "1" or "0", after passing the same value to the payment model's callback. Each
 * PayInfo result string is wrapped in html tags and loaded as base64 data. Wallet, mail and phone
 * scheme links go to other apps, and other links load in place with a Referer header.
 * onPageStarted records pageUrl, and the "android" JavaScript bridge acts only when fromPayServer
 * accepts that URL. payRes stores the reported code, and payResConfirm or the back key then turns
 * it into success or failure.
 */
package com.ixtalor.paysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.pay.PayInfo;
import com.ixtalor.paysdk.bean.pay.XTPayModel;
import com.ixtalor.paysdk.dialog.ConfirmDialog;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * description: 支付界面
 */


public class XTPayActivity extends XTBaseActivity {
    private Context mContext;
    /**
     * payRes holds the reported code as text and stays empty until a page reports a result.
     */
    private String orderNumber ="",payRes="",mPayRes="";

    private static String TAG = "XTPayActivity";

    private RelativeLayout rlBack;

    private WebView webView;

    private String payUrl = "";

    /**
     * Sent as the Referer header on every navigation this WebView loads itself.
     */
    private String referer = "http://referer.example";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_pay"));
        mContext = this;
        webView = findViewById(getId("xt_pay_web_view"));
        rlBack = findViewById(getId("xt_pay_rl_back"));
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<PayInfo> lists = (ArrayList<PayInfo>) intent.getSerializableExtra("payUrlList");

            // Each entry configures and loads into the same WebView.
            for (int i = 0;i < lists.size() ; i++) {
                payUrl = lists.get(i).getResult();
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setAppCacheEnabled(true);
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setSupportZoom(false);
                webSettings.setBuiltInZoomControls(false);
                webSettings.setDisplayZoomControls(false);
                webSettings.setDomStorageEnabled(true);
                // Page scripts reach JavaScriptInterface as window.android, for example
                // android.payRes(...).
                webView.addJavascriptInterface(new JavaScriptInterface(),"android");
                //兼容Lollipop+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                } else {
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                }
                // Base64-encoding the UTF-8 markup keeps characters such as '#' or '%' in the HTML
                // from being read as URL syntax by loadData.
                webView.loadData(Base64.encodeToString(getHtmlData(lists.get(i).getResult()).getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING),"text/html;charset=utf-8","base64");
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Map<String,String> header = new HashMap<String,String>();
                        header.put("Referer",referer);
                        try {
                            // These schemes go to the system through ACTION_VIEW. If no app
                            // handles one, the exception is caught and false lets the WebView
                            // handle the URL.
                            if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("mailto://") || url.startsWith("tel://")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                                return true;
                            }

                        } catch (Exception e) {
                            return false;
                        }
                        // Returning true after loading the URL ourselves stops the WebView from
                        // also loading it without the Referer header.
                        view.loadUrl(url,header);
                        return true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // Every page start updates pageUrl, which the bridge methods read on the
                        // WebView's bridge thread; the field is volatile for that reason.
                        pageUrl = url;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        //页面加载完后主动调用JS的JSMethod
                        webView.loadUrl("javascript:JSMethod(' ')");
                    }
                });
            }
        }

        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                failCallback();
            }
        });

    }

    /**
     * Wraps the server fragment, so "<body>x</body>" becomes "<html><body>x</body></html>".
     */
    private String getHtmlData(String bodyHT) {
        return "<html>" + bodyHT + "</html>";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If no result has been reported yet, the user must confirm giving up: confirm fails the
        // payment, and cancel only closes the dialog. If a result exists, "1" succeeds and
        // anything else fails.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TextUtils.isEmpty(payRes)) {
                confirmDialog = new ConfirmDialog.Builder().setTtile("提示").setContent("确认放弃支付？").setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                        failCallback();
                    }
                }).setOnCancleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                    }
                }).show(mContext,getFragmentManager());
            } else {
                if (payRes.equals("1")) {
                    successCallback();
                } else {
                    failCallback();
                }
            }
        }
        // Returns false for every key, so the event is never marked as consumed here.
        return false;
    }

    private ConfirmDialog confirmDialog;

    /**
     * 当前页面地址：只有服务器下发的支付页和支付服务器的页面可以回报支付结果
     */
    private volatile String pageUrl;

    private boolean fromPayServer() {
        String url = pageUrl;
        return url != null && (url.startsWith("data:")
                || Uri.parse(NetRequestURL.ipAddress).getHost().equals(Uri.parse(url).getHost()));
    }

    /**
     * Reports "0" to the model callback, returns pay_result "0" under code 666, and closes the
     * screen.
     */
    private void failCallback() {
        XTPayModel.Instance().getPck().callback("0");
        Intent intent = new Intent();
        intent.putExtra("pay_result", "0");
        setResult(666,intent);
        finish();
    }

    /**
     * Same as failCallback but reports and returns "1".
     */
    private void successCallback() {
        XTPayModel.Instance().getPck().callback("1");
        Intent intent = new Intent();
        intent.putExtra("pay_result", "1");
        setResult(666,intent);
        finish();
    }

    public class JavaScriptInterface {

        /**
         * 支付结果回调
         * 该方法由页面js按名称调用，名称不能修改
         * @param result
         */
        @JavascriptInterface
        public void payRes(String result) {
            LogUtils.i(TAG,"支付结果回调payRes： " + result);
            // Results from pages that fail the origin check are ignored and leave payRes
            // unchanged.
            if (!fromPayServer()) {
                return;
            }
            try {
                // Html.fromHtml turns HTML entities back into characters before JSON parsing. For
                // example, {"code":1,"msg":"ok"} sets payRes to "1", a missing code gives "0", and
                // a parse failure leaves payRes as it was.
                String payResult = Html.fromHtml(result).toString();
                JSONObject jsonObject = new JSONObject(payResult);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");

                payRes = code + "";
                LogUtils.i(TAG, "支付结果回调payRes2： " + payResult + "   code:" + code + "   msg:" + msg);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.i(TAG,"支付结果回调：转码失败 ");
            }
        }

        /**
         * 页面js调用该方法，按已收到的支付结果结束支付
         */
        @JavascriptInterface
        public void payResConfirm() {
            if (!fromPayServer()) {
                return;
            }
            // Finishes using the stored code: "1" succeeds, and an empty or any other value fails.
            if (payRes.equals("1")) {
                successCallback();
            } else {
                failCallback();
            }
        }
    }
}
