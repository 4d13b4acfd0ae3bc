/*
 * Runs the step that checks the currently bound phone before a new one can be set: the user enters
 * that number, requests an SMS code, and submits number and code. The resend countdown works as in
 * BindPhoneFourFragment: a java.util.Timer posts message 0 to mHandler each second, and the shared
 * canClick flag blocks resends until countdown hits 0. The send-code request also carries the
 * logged-in username and the type "changeMobileFirst". When the changeMobileFirst reply has code 1
 * and data.status 1, the fragment replaces the frameLayout_bind_phone container with
 * BindPhoneFourFragment.
 */
package com.ixtalor.paysdk.fragment;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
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

public class BindPhoneThreeFragment extends XTBaseFragment implements NetWorkCallback {

    public static final String TAG = "BindPhoneThreeFragment";
    private BindPhoneActivity activity;
    private Context mContext;

    private EditText etPhone,etCode;
    private TextView tvSendCode,tvSubmit;

    /**
     * Cleared when a send starts and set again only by mHandler when the countdown ends. It gates
     * both the send button and sendCode.
     */
    private Boolean canClick=true;
    /**
     * Trimmed SMS code, kept current by the TextWatcher. It is null until the code field is first
     * edited.
     */
    private String code;

    private Timer mTimer;
    /**
     * Counts down from 60 on the Timer thread. mHandler resets it once it reaches 0.
     */
    int countdown=60;

    /**
     * Receives data.verify from a successful send-code reply.
     */
    private int verificationCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_bind_phone_three"), container, false);
        mContext = getActivity();
        // The host must be a BindPhoneActivity for this cast to succeed.
        activity = (BindPhoneActivity) getActivity();

        etPhone= view.findViewById(getId("xt_et_phone"));
        etCode = view.findViewById(getId("xt_et_code"));
        tvSendCode = view.findViewById(getId("xt_tv_send"));
        tvSubmit = view.findViewById(getId("xt_tv_submit"));
        // Needs the four views found above, since each listener is set on one of them.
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
                // Reads the field itself rather than s, with surrounding spaces removed.
                code = etCode.getText().toString().trim();
            }
        });

    }

    /**
     * Checks the number first; only a valid number starts the timer, disables the button and sends
     * the request.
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
                // Posting before the zero check means a message with countdown at 0 still reaches
                // the handler, and that message is what ends the countdown.
                mHandler.sendEmptyMessage(0);
                if (countdown == 0) {
                    return;
                }
                countdown--;
            }
        };
        // A fresh Timer each time, with the first tick one second after the tap.
        mTimer = new Timer();
        mTimer.schedule(task, 1000, 1000);//延迟1秒后每隔1秒执行一次
        // Swaps in the disabled background for the countdown. The handler puts xt_btn_down_bg back
        // at the end.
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
        LoginUserModel instance=LoginUserModel.getInstance();
        // Without a token the request is skipped, but the timer started in sendCode keeps the
        // button locked for the full countdown.
        if (TextUtils.isEmpty(instance.getToken())){
            ToastUtil.show(mContext,"请登录");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        // Unlike BindPhoneFourFragment's send, this one also passes the stored username along with
        // the number.
        params.put("username",instance.getUsername());
        // "changeMobileFirst" asks for a code to check the current number, as opposed to
        // "changeMobile" for the new one.
        params.put("type", "changeMobileFirst");
        canClick=false;
        // The "manySendCode" tag is how onSuccess tells this reply apart from the submit reply.
        HttpCom.POST(NetRequestURL.manySendCode,this,params,"manySendCode");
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
                        // Label sequence is "60s", "59s" and so on while countdown is above 0.
                        tvSendCode.setText(countdown + "s");
                    } else {
                        tvSendCode.setText("重新获取");
                        tvSendCode.setBackgroundResource(getDrawable("xt_btn_down_bg"));
                        countdown = 60;
                        canClick = true;
                        // Ends the ticks. canClick was set just before, so the next tap builds a
                        // new Timer.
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
        // Re-validates the number at submit time, since the field may have changed after the code
        // was sent.
        String phone = etPhone.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(mContext, "请输入手机号码");
            return;
        }
        if (!Utils.isMobileNO(phone)) {
            ToastUtil.show(mContext, "请输入正确的手机号码");
            return;
        }
        // Catches a code field that was never edited, where code is still null.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(mContext, "请输入短信验证码");
            return;
        }

        // Hands off to the request that checks the entered number against the SMS code.
        changeMobileFirst(phone, code);
    }


    /**
     *  验证原手机号
     * @param mobile
     * @param code
     */
    private void changeMobileFirst(String mobile, String code) {
        // The token is looked up fresh here, and a missing token stops the request with a login
        // prompt.
        String token = LoginUserModel.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            ToastUtil.show(mContext, "请登录");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("sms_code", code);
        params.put("token", token);
        // The "changeMobileFirst" tag routes the reply to analyzeChangeMobileFirst.
        HttpCom.POST(NetRequestURL.changeMobileFirst, this, params, "changeMobileFirst");
    }


    @Override
    public void onSuccess(String result, String tag) {
        // Both tag checks are separate ifs, and other tags are ignored.
        if (tag.equals("manySendCode")){
            analyzeSendCodeResponse(result);

        }

        if (tag.equals("changeMobileFirst")){
            LogUtils.i(TAG,"验证原手机号机:"+result);
            analyzeChangeMobileFirst(result);
        }
    }

    @Override
    public void onFailure(String result, String tag) {
        // Failures are only logged, and the countdown keeps running.
        LogUtils.i(TAG, "onFailure:  " + result);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String tag) {
        LogUtils.i(TAG, "onCancelled:");
    }

    /**
     * 解析 "验证原手机号机"
     * @param result
     */
    private void analyzeChangeMobileFirst(String result) {
        // Three outcomes: code 1 toasts msg and moves on only when data.status is 1, code 1001
        // goes to ResponseCodeUtil, and any other code just toasts msg.
        try {
            JSONObject jsonObject=new JSONObject(result);
            // optInt yields 0 for a missing "code", which lands in the final toast branch.
            int code=jsonObject.optInt("code");
            String msg=jsonObject.optString("msg");

            if (code==1){
                JSONObject dataObj=jsonObject.optJSONObject("data");
                int status=dataObj.optInt("status");

                // Shown for every code-1 reply, whether or not status allows moving on.
                ToastUtil.show(mContext,msg);
                if (status==1){
                    //跳转下一界面
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    BindPhoneFourFragment bindPhoneFourFragment = new BindPhoneFourFragment();
                    // Replacing the container swaps this step out for BindPhoneFourFragment in
                    // frameLayout_bind_phone.
                    transaction.replace(getId("frameLayout_bind_phone"), bindPhoneFourFragment);
                    transaction.commit();
                }
            }else if (code==1001){
                ResponseCodeUtil.getInstance().responseDealWith(getActivity(),code,msg);
            }else {
                ToastUtil.show(mContext,msg);
            }
        }catch (JSONException e){
            LogUtils.e(TAG, "SendCode 数据解析异常");
            e.printStackTrace();
        }
    }


    /**
     * 解析网络请求
     *
     * @param result
     */
    private void analyzeSendCodeResponse(String result) {
        // On code 1 it reads data.status and data.verify. The toast depends on status 1, and
        // verify is saved regardless.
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
                // Any code other than 1 shows the server's msg.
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
        // Cancelling here stops timer ticks once the fragment is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mHandler != null) {
            mHandler = null;
        }
    }
}
