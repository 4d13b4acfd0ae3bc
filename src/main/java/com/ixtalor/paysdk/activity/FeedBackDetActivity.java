/*
 * Shows one feedback entry and the reply to it. onCreate reads a FeedBackBean from the
 * "feedbackBean" intent extra and binds the four text views. It then posts the entry's id, with
 * the logged-in user's token, to the feedback-detail endpoint. The reply arrives in onSuccess
 * under the tag "getFeedBackDet", where the "data.opinion" object is copied into a FeedBackDetBean
 * and shown. The back button relies on the static MessageActivity and FeedBackActivity references
 * stored earlier through setContext.
 */
package com.ixtalor.paysdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.FeedBackBean;
import com.ixtalor.paysdk.bean.FeedBackDetBean;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 消息反馈详情
 */

public class FeedBackDetActivity extends XTBaseActivity implements NetWorkCallback {
    private static final String TAG = "FeedBackDetActivity";

    private LinearLayout back;
    private TextView message;
    private TextView replymessage;
    private TextView createtime;
    private TextView replycreatetime;

    /**
     * Set once in onCreate from the intent extra; when that extra is absent it stays null and
     * initData sends no request.
     */
    private FeedBackBean feedbackBean;

    /**
     * Static, so whatever setContext last stored is shared by every instance of this screen until
     * setContext is called again.
     */
    private static MessageActivity messageContext;
    private static FeedBackActivity feedBackContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_feedback_det"));

        // Must run before initData, which reads feedbackBean to build the request.
        feedbackBean = (FeedBackBean) getIntent().getSerializableExtra("feedbackBean");
        initView();
        initListener();
        initData();
    }

    /**
     * 设置全局变量
     *
     * @param messageActivity
     * @param feedBackActivity
     */
    public static void setContext(MessageActivity messageActivity, FeedBackActivity feedBackActivity) {
        messageContext = messageActivity;
        feedBackContext = feedBackActivity;
    }

    private void initView() {
        back = findViewById(getId("xt_feedback_det_ll_back"));
        message = findViewById(getId("xt_feedback_det_tv_message"));
        replymessage = findViewById(getId("xt_feedback_det_tv_replymessage"));
        createtime = findViewById(getId("xt_feedback_det_tv_createtime"));
        replycreatetime = findViewById(getId("xt_feedback_det_tv_replycreatetime"));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no MessageActivity stored, the click does nothing, and the stored
                // FeedBackActivity is not refreshed either.
                if (messageContext != null) {
                    MessageActivity.hideFrameLayoutFull();
                    messageContext.initData();
                    // feedBackContext is refreshed only when messageContext is also set, after
                    // MessageActivity.hideFrameLayoutFull has run.
                    if (feedBackContext != null) {
                        feedBackContext.initData();
                    }
                }
            }
        });
    }

    private void initListener() {

    }

    private void initData() {
        if (feedbackBean != null) {
            LoginUserModel loginUserModel = LoginUserModel.getInstance();
            // No request is made without a logged-in user and a non-empty token, so the text views
            // keep what the layout gives them.
            if (loginUserModel == null || TextUtils.isEmpty(loginUserModel.getToken())) {
                return;
            }

            String token = loginUserModel.getToken();
            HashMap<String, String> params = new HashMap<>();
            params.put("token", token);
            // The id is turned into text by concatenation, e.g. an id of 42 is sent as "42".
            params.put("opinion_id", feedbackBean.getId() + "");
            // This activity is the callback, and the last argument is the tag that onSuccess
            // compares against.
            HttpCom.POST(NetRequestURL.getFeedBackDet, this, params, "getFeedBackDet");
        }
    }

    @Override
    public void onSuccess(String result, String method) {
        LogUtils.e(TAG, "反馈回复详情数据：" + result);
        // Only the reply tagged "getFeedBackDet" is handled; any other tag is just logged above.
        if (method.equals("getFeedBackDet")) {
            try {
                JSONObject obj = new JSONObject(result);
                int code = obj.optInt("code");
                // Any code other than 1 leaves the views unchanged and shows nothing to the user.
                if (code == 1) {
                    JSONObject dataObj = obj.optJSONObject("data");
                    JSONObject opinionObj = dataObj.optJSONObject("opinion");
                    FeedBackDetBean bean = new FeedBackDetBean();
                    // optString yields empty text for an absent key, so a missing field blanks its
                    // view instead of throwing.
                    bean.setMessage(opinionObj.optString("message"));
                    bean.setReplymessage(opinionObj.optString("replymessage"));
                    bean.setCreatetime(opinionObj.optString("createtime"));
                    bean.setReplycreatetime(opinionObj.optString("replycreatetime"));

                    message.setText(bean.getMessage());
                    replymessage.setText(bean.getReplymessage());
                    createtime.setText(bean.getCreatetime());
                    replycreatetime.setText(bean.getReplycreatetime());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Failed and cancelled requests are ignored, leaving the detail fields as they were.
     */
    @Override
    public void onFailure(String result, String method) {

    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String method) {

    }
}
