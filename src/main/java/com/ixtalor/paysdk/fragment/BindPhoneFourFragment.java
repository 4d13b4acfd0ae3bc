/*
 * Runs the final step of changing the bound phone, reached when BindPhoneThreeFragment swaps it
 * in: the user enters a new number, requests an SMS code for it, then submits number and code.
 * Tapping send starts a java.util.Timer whose ticks post message 0 to mHandler, which updates the
 * button label on the UI thread. The shared canClick flag stays false from the start of a send
 * until the handler sees countdown reach 0, which blocks resends. Both requests report back to
 * this fragment as its NetWorkCallback, and onSuccess routes each reply by its tag string. A
 * successful change calls hideFrameLayout on the host activity's accountContext, and onDestroy
 * cancels the timer.
 */
package com.ixtalor.paysdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.paysdk.activity.BindPhoneActivity;
import com.ixtalor.paysdk.base.XTBaseFragment;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ResponseCodeUtil;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class BindPhoneFourFragment extends XTBaseFragment implements NetWorkCallback {

    public static final String TAG = "BindPhoneFourFragment";

    private BindPhoneActivity activity;
    private Context mContext;

    private EditText etPhone,etCode;
    private TextView tvSendCode,tvSubmit;

    /**
     * False from the moment a send starts until mHandler sees countdown reach 0. It is checked
     * both in the click listener and in sendCode.
     */
    private Boolean canClick=true;
    /**
     * Latest trimmed SMS code, written by the TextWatcher. It stays null until the user first
     * edits the code field, so submit relies on the empty check.
     */
    private String code;

    private Timer mTimer;
    /**
     * Seconds left on the resend countdown. The timer thread decrements it, and mHandler puts it
     * back to 60 when it reaches 0.
     */
    int countdown=60;

    /**
     * Holds data.verify from the last successful send-code reply.
     */
    private int verificationCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and the view ids are looked up by resource name through the XTBaseFragment
        // helpers.
        View view = inflater.inflate(getLayout("xt_fragment_bind_phone_four"), container, false);
        mContext = getActivity();
        // The cast needs the host to be BindPhoneActivity, because onSuccess later reaches
        // activity.accountContext.
        activity = (BindPhoneActivity) getActivity();

        etPhone= view.findViewById(getId("xt_et_phone"));
        etCode = view.findViewById(getId("xt_et_code"));
        tvSendCode = view.findViewById(getId("xt_tv_send"));
        tvSubmit = view.findViewById(getId("xt_tv_submit"));

        // Must run after the views above are found, since every listener is attached to one of
        // them.
        initListener();
        return view;
    }

    private void  initListener(){
        //-------获取验证码事件-------
        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canClick) {
                    sendCode();
                }
            }
        });

        //-------提交事件-------
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();

            }
        });

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps code in step with each edit, so submit never reads etCode for the SMS
                // code.
                code = etCode.getText().toString().trim();
            }
        });

    }

    /**
     * Validates the number, starts the 60-second resend countdown, then fires the send-code
     * request. A failed validation returns before the timer starts, so the button stays usable.
     */
    private void sendCode() {

        final String phone = etPhone.getText().toString().trim();

        if (!canClick) {//上一次倒计时还没有结束，不能再次发送
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(mContext, "请输入手机号码");
            return;
        }
        if (!Utils.isMobileNO(phone)) {
            ToastUtil.show(mContext, "请输入正确的手机号码");
            return;
        }

        //-------验证码 60S---------------
        // 每秒通过mHandler发送消息刷新倒计时
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The task posts before it decrements and stops decrementing at 0. Once countdown
                // is 0, each tick still posts the message, and the handler sees 0 and cancels the
                // timer.
                mHandler.sendEmptyMessage(0);
                if (countdown == 0) {
                    return;
                }
                countdown--;
            }
        };
        // A new Timer is made for every send. The previous one was cancelled by the handler before
        // canClick became true again.
        mTimer = new Timer();
        mTimer.schedule(task, 1000, 1000);//延迟1秒后每隔1秒执行一次
        // Shows the disabled look while counting down. The handler restores xt_btn_down_bg when
        // the countdown ends.
        tvSendCode.setBackgroundResource(getDrawable("xt_btn_down_bg_e1"));
        canClick = false;
        //调用网络请求发送验证码
        getSendCode(phone);
    }

    /**
     * 获取验证码
     *
     * @param phone
     */
    private void getSendCode(String phone) {
        LoginUserModel model=LoginUserModel.getInstance();
        // If there is no token, nothing is sent. The countdown has already started, so the button
        // stays locked until it ends.
        if (TextUtils.isEmpty(model.getToken())){
            ToastUtil.show(mContext,"请登录");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        // The "changeMobile" type is the one used for the new number. BindPhoneThreeFragment sends
        // "changeMobileFirst" for the same endpoint.
        params.put("type", "changeMobile");
        canClick=false;
        // The "manySendCode" tag sends the reply to analyzeSendCodeResponse through onSuccess.
        HttpCom.POST(NetRequestURL.manySendCode, this,params,"manySendCode");
    }


    /**
     * 倒计时
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (countdown > 0) {
                        // Shows the remaining seconds, for example "59s", on each tick until
                        // countdown is 0.
                        tvSendCode.setText(countdown + "s");
                    } else {
                        tvSendCode.setText("重新获取");
                        tvSendCode.setBackgroundResource(getDrawable("xt_btn_down_bg"));
                        countdown = 60;
                        canClick = true;
                        // Stops further ticks. The next send makes a fresh Timer.
                        mTimer.cancel();
                    }
                    break;
            }
        }
    };

    /**
     * 提交
     */
    private void submit() {
        // Applies the same phone checks as sendCode, because the user may edit the number after
        // requesting a code.
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(mContext, "请输入手机号码");
            return;
        }
        if (!Utils.isMobileNO(phone)) {
            ToastUtil.show(mContext, "请输入正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(mContext, "请输入短信验证码");
            return;
        }
        updataBindPhone(phone, code);
    }


    /**
     * 更换绑定手机
     *
     * @param mobile
     * @param code
     */
    private void updataBindPhone(String mobile, String code) {
        // The token is read again at submit time, not kept from the send step.
        String token = LoginUserModel.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            ToastUtil.show(mContext, "请登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("sms_code", code);
        params.put("token", token);
        // The "changeMobile" tag routes the reply to the first branch of onSuccess.
        HttpCom.POST(NetRequestURL.changeMobile, this, params, "changeMobile");
    }


    @Override
    public void onSuccess(String result, String tag) {
        // The two tag checks are independent ifs, and a reply with any other tag is ignored.
        if (tag.equals("changeMobile")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optInt returns 0 when "code" is missing, so such a reply falls into the
                // ResponseCodeUtil branch.
                int code = jsonObject.optInt("code");
                if (code == 1) {
                    ToastUtil.show(mContext, "换绑成功");
                    // Only code 1 counts as success; after the toast, the host's accountContext
                    // hides its frame layout.
                    activity.accountContext.hideFrameLayout();
                } else {
                    String msg = jsonObject.optString("msg");
                    ResponseCodeUtil.getInstance().responseDealWith(getActivity(), code,msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(TAG, tag + ": 数据解析异常");
            }
        }
        if (tag.equals("manySendCode")){
            analyzeSendCodeResponse(result);
        }

    }

    @Override
    public void onFailure(String result, String tag) {
        // A failed request is only logged, and any running countdown continues.
        LogUtils.i(TAG, "onFailure:  " + result);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String tag) {
        LogUtils.i(TAG, "onCancelled:");
    }

    /**
     * 解析网络请求
     *
     * @param result
     */
    private void analyzeSendCodeResponse(String result) {
        // For code 1 it reads data.status and data.verify. The success toast needs status 1, but
        // verify is stored either way. Any other code shows the server's msg.
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            if (code == 1) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                int status = dataObj.optInt("status");
                int verify = dataObj.optInt("verify");
                if (status == 1) {
                    ToastUtil.show(mContext,  "发送验证成功");
                }
                this.verificationCode = verify;
            } else {
                ToastUtil.show(mContext, jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "SendCode 数据解析异常");
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "onDestroy");
        // Stops the ticks so nothing more is posted after the fragment is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mHandler != null) {
            mHandler = null;
        }
    }
}
