/*
 * Shows one question's detail. It posts the login token and the question's id to the
 * question-content endpoint and, on a successful reply, fills in the title and time and loads the
 * returned content into a WebView. The QuestionBean travels in the fragment arguments and is read
 * back in onCreateView, which then finds the views, wires the back button to the host's
 * hideFrameLayout and starts the request. The reply arrives in mNeNetWorkCallback, which acts only
 * on the tag this fragment sent and only when the code is 1.
 */
package com.ixtalor.paysdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixtalor.paysdk.activity.QuestionInfoListActivity;
import com.ixtalor.paysdk.base.XTBaseFragment;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.bean.pay.QuestionBean;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * @explain:问题详情的Fragment
 */
@SuppressLint("ValidFragment")
public class QuestionInfotFragmentOne extends XTBaseFragment {


    private Context mContext;
    private static final String TAG = "QuestionInfotFragmentOne";
    private TextView tvBack,tvTitle,tvTime;
    private WebView tvContent;
    private QuestionInfoListActivity activity;
    private QuestionBean questionBean;

    /**
     * Leaves the arguments unset, so onCreateView needs them to have been set elsewhere before the
     * fragment is shown.
     */
    public QuestionInfotFragmentOne(){
    }

    /**
     * The bean supplies the question id, so it must be non-null. It is kept in the arguments, which
     * the system gives back when it rebuilds the fragment through the empty constructor.
     */
    @SuppressLint("ValidFragment")
    public QuestionInfotFragmentOne(QuestionBean bean){
        this.questionBean = bean;
        Bundle args = new Bundle();
        args.putSerializable("question", bean);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_question_info"),container,false);
        // Read back from the arguments rather than the field, because a rebuilt fragment has only
        // the arguments.
        questionBean = (QuestionBean) getArguments().getSerializable("question");
        mContext = getActivity();
        // The cast requires the host activity to be a QuestionInfoListActivity.
        activity = (QuestionInfoListActivity) getActivity();
        initView(view);
        initListener();
        initData();
        return view;
    }

    private void initView(View view) {
        tvBack = view.findViewById(getId("xt_tv_back"));
        tvTitle = view.findViewById(getId("xt_question_info_title"));
        tvTime = view.findViewById(getId("xt_question_info_time"));
        tvContent = view.findViewById(getId("xt_question_info_tv_content"));
    }

    private void initListener() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity!=null){
                    activity.hideFrameLayout();
                }
            }
        });
    }

    private void initData() {
        String token = LoginUserModel.getInstance().getToken();
        // Without a token no request is sent; the user sees a toast and the views keep their
        // layout defaults.
        if(TextUtils.isEmpty(token)){
            ToastUtil.show(mContext,"请先登录");
            return;
        }
        Map<String,String> map = new HashMap<>();
        map.put("token",token);
        // The id becomes a string by concatenation, so 42 is sent as "42".
        map.put("question_id",questionBean.getId()+"");
        // The last argument is the tag that onSuccess checks, so the two strings have to match.
        HttpCom.POST(NetRequestURL.getQuestionContent,mNeNetWorkCallback, map, "getQuestionContent");
    }

    /**
     * Receives each reply for this fragment; failures and cancellations are only logged and leave
     * the screen unchanged.
     */
    NetWorkCallback mNeNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            LogUtils.logerI(TAG, "网络返回数据：" + result);
            if(tag.equals("getQuestionContent")){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // Any other code is ignored, with no message to the user.
                    if(code == 1){
                        JSONObject object = jsonObject.optJSONObject("data");
                        JSONObject questionObject = object.optJSONObject("question");

                        String title = questionObject.optString("title");
                        String content = questionObject.optString("content");
                        String time = questionObject.optString("createtime");

                        // Once data arrives, the back label also serves as the page heading.
                        tvBack.setText("问题详情");
                        tvTitle.setText(title);
                        tvTime.setText(time);

                        WebSettings webSettings = tvContent.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setUseWideViewPort(true);
                        webSettings.setLoadWithOverviewMode(true);
                        webSettings.setAppCacheEnabled(true);
                        // LOAD_NO_CACHE makes the WebView fetch the content from the network each
                        // time instead of reading its cache.
                        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                        webSettings.setSupportZoom(false);
                        webSettings.setBuiltInZoomControls(false);
                        webSettings.setDisplayZoomControls(false);
                        // setMixedContentMode exists only from API 21, hence the version check;
                        // compatibility mode lets an HTTPS page load some HTTP resources.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                        }
                        tvContent.setHorizontalScrollBarEnabled(false);//是否显示滚动条
                        tvContent.setVerticalScrollBarEnabled(false);
                        tvContent.setScrollbarFadingEnabled(true);//滚动条渐隐
                        // Installing a WebViewClient keeps link navigation inside this WebView
                        // instead of handing it to another app, and the override keeps the default
                        // handling.
                        tvContent.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                return super.shouldOverrideUrlLoading(view, request);
                            }
                        });
                        // The content field is treated as a URL to load, not as HTML markup.
                        tvContent.loadUrl(content);
                    }
                } catch (JSONException e) {
                    // A malformed reply is logged and the screen stays as it was.
                    e.printStackTrace();
                    LogUtils.logerE(TAG,"数据解析异常:"+e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(String ex, String tag) {
            LogUtils.logerI(TAG, tag+"："+ex);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.logerI(TAG, tag+"请求取消");
        }
    };
}
