/*
 * Runs the first step of binding a phone number: the user types a number, asks for an SMS code,
 * and submits the number and code together with the login token. Two text watchers keep account
 * and inputVerifyCode in step with the fields, and the click handlers read those strings rather
 * than the views. Both requests go through HttpCom.POST to the one shared mNetWorkCallback, which
 * tells them apart by the method-name string, "SendCode" or "bindPhone". A
 * VerificationCountDownTimer, rebuilt on every send tap, locks the send button while it counts,
 * and canClick gates repeated sends.
 */
package com.ixtalor.paysdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.paysdk.activity.AccountActivity;
import com.ixtalor.paysdk.activity.BindPhoneActivity;
import com.ixtalor.paysdk.base.XTBaseFragment;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.CallbackUtil;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ResponseCodeUtil;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.VerificationCountDownTimer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class BindPhoneFirstFragment extends XTBaseFragment{
    public static final String TAG = "BindPhoneFirstFragment";

    private EditText etAccount;
    private EditText etCode;
    private TextView tvGetCode;
    private TextView tvNext;
    private VerificationCountDownTimer downTimer;
    /**
     * True at start; sendCode sets it false before posting, and it becomes true again on a send
     * response with code 1 or when a countdown finishes. onFailure leaves it false.
     */
    private Boolean canClick = true;
    /**
     * Holds the "verify" value from the last send response with code 1; it stays 0 until then and
     * is handed to the activity after a successful bind.
     */
    private int verificationCode;
    private String account;
    private String inputVerifyCode;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(getLayout("xt_fragment_bind_phone_first"), container, false);
        etAccount = v.findViewById(getId("xt_et_account"));
        etCode = v.findViewById(getId("xt_et_code"));
        tvGetCode = v.findViewById(getId("xt_tv_send"));
        tvNext = v.findViewById(getId("xt_tv_next"));
        // Read once here so the click handlers have non-null strings before any edit; the watchers
        // below update them after every change.
        account = etAccount.getText().toString().trim();
        inputVerifyCode = etCode.getText().toString().trim();

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputVerifyCode  = etCode.getText().toString().trim();
            }
        });
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                account  = etAccount.getText().toString().trim();
            }
        });
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is rebuilt before getYanzheng, which calls downTimer.timerStart;
                // calling getYanzheng without a prior initCountDownTimerl would find downTimer
                // null.
                initCountDownTimerl();
                getYanzheng(account);
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e(TAG,"tvNext:"+account);
                // Checks run in order: empty number, number format, then empty code, with the
                // first failure shown as a toast.
                if ("".equals(account)) {
                    ToastUtil.show(getActivity(), "请输入手机号");
                    return;
                } else if(!Utils.isMobileNO(account)) {
                    ToastUtil.show(getActivity(), "手机号码格式不正确");
                    return;
                }

                if (inputVerifyCode.equals("")) {
                    ToastUtil.show(getActivity(), "请输入验证码");
                    return;
                }

                // With no login model or an empty token the tap does nothing, not even a toast.
                LoginUserModel loginUserModel = LoginUserModel.getInstance();
                if (loginUserModel == null ||
                        TextUtils.isEmpty(loginUserModel.getToken())) {
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("mobile", account);
                params.put("sms_code", inputVerifyCode+"");
                params.put("token", loginUserModel.getToken());
                // The bind request sends an empty type, while the send-code request uses
                // "bindMobile".
                params.put("type","");
                HttpCom.POST(NetRequestURL.bindPhone, mNetWorkCallback, params, "bindPhone");
            }
        });
        return v;
    }
    public void getYanzheng(String account) {
        LogUtils.e(TAG,"getYanzheng:"+account);
        // While a send is in flight or a countdown runs, canClick is false and taps are ignored
        // with no message, even though the timer was already rebuilt.
        if (canClick) {
            if ("".equals(account)) {
                ToastUtil.show(getActivity(), "请输入手机号");
                return;
            } else if (Utils.isMobileNO(account)) {
                sendCode(account);
                // timerStart gets canClick, which sendCode has just set to false.
                downTimer.timerStart(canClick);
            } else {
                ToastUtil.show(getActivity(), "手机号码格式不正确");
            }
        }
    }
    private void sendCode(String account){
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", account);
        params.put("type", "bindMobile");
        canClick = false;
        HttpCom.POST(NetRequestURL.manySendCode, mNetWorkCallback, params, "SendCode");
    }
    public void initCountDownTimerl() {
        downTimer = new VerificationCountDownTimer(60 * 1000, 1000);
        // FLAG_FIRST_IN and curMillis are static on VerificationCountDownTimer, so this check sees
        // countdowns started from other instances. The first branch runs when it is not the first
        // entry and curMillis is under 60 s old; for example, a curMillis 20 s in the past gives
        // curMillis + 60000 still 40 s ahead of now.
        if (!VerificationCountDownTimer.FLAG_FIRST_IN && (VerificationCountDownTimer.curMillis + 60 * 1000) > System.currentTimeMillis()) {
            setCountDownTimer(VerificationCountDownTimer.curMillis + 6 * 1000 - System.currentTimeMillis());
            downTimer.timerStart(false);
        } else {
            setCountDownTimer(60 * 1000);
        }
    }
    /**
     * Cancelling stops onTick and onFinish from touching the button after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG,"onDestroy");
        if (null != downTimer)
            downTimer.cancel();
    }

    /**
     * Each call replaces downTimer with a new subclass whose total is fixed at 60 s in 1 s ticks;
     * millis is only compared in onFinish to decide whether to build another timer.
     */
    public void setCountDownTimer(final long millis) {
        downTimer = new VerificationCountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    if (null != tvGetCode) {
                        tvGetCode.setEnabled(false);
                        tvGetCode.setBackgroundResource(getDrawable("xt_btn_down_bg_e1"));
                        // Integer division shows whole seconds: 45300 ms left becomes "45s".
                        tvGetCode.setText(millisUntilFinished / 1000 + "s");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                try {
                    if (null != tvGetCode) {
                        tvGetCode.setEnabled(true);
                        tvGetCode.setText("重新获取");
                        canClick = true;
                        tvGetCode.setBackgroundResource(getDrawable("xt_btn_down_bg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A timer built with any value other than 6000 builds a follow-up with 6000 when
                // it finishes, but does not start it; a timer built with 6000 ends the chain.
                if (millis != 6 * 1000)//0.1分钟
                    setCountDownTimer(6 * 1000);
            }
        };
    }
    /**
     * Kept as a field initialised with the fragment and shared by both requests. onFailure and
     * onCancelled only log, leaving fields and canClick unchanged.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {

        @Override
        public void onSuccess(String result, String methodName) {
            LogUtils.i(TAG, methodName + ":" + "请求成功:" + result);
            if (methodName.equals("SendCode")) {
                analyzeSendCodeResponse(result);
            }
            if (methodName.equals("bindPhone")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // On code 1 the host is cast to BindPhoneActivity, so this fragment must be
                    // hosted there. The number and the stored code go to the activity, it is told
                    // to show page 1, the frame is hidden through a static AccountActivity call,
                    // both fields are cleared and the global success callback fires.
                    if (code == 1) {
                        BindPhoneActivity activity = (BindPhoneActivity)getActivity();
                        activity.setAccount(account);
                        activity.mobile = account;
                        activity.setYanZheng(verificationCode);
                        activity.setNumberPages(1);
                        ToastUtil.show(getActivity(), "绑定成功");
                        AccountActivity.hideFrameLayout();
                        etAccount.setText("");
                        etCode.setText("");
                        CallbackUtil.getInstance().getSuccessCallback().setOnSuccessCallback();
                    } else {
                        String msg = jsonObject.optString("msg");
                        // Code 1001 is passed to ResponseCodeUtil and the fields are kept; any
                        // other code shows the server message, hides the frame and clears the
                        // fields just as on success.
                        if (code == 1001) {
                            ResponseCodeUtil.getInstance().responseDealWith(getActivity(), code, msg);
                        } else {
                            ToastUtil.show(getActivity(), msg);
                            AccountActivity.hideFrameLayout();
                            etAccount.setText("");
                            etCode.setText("");
                        }
                    }
                } catch (JSONException e) {
                    // Unparseable JSON is only printed, so the user gets no feedback for a bind
                    // response that cannot be read.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String errorMsg, String methodName) {
            LogUtils.i(TAG, methodName + "--->onFailure:  " + errorMsg);
        }
        @Override
        public void onCancelled(Callback.CancelledException e, String methodName) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };
    private void analyzeSendCodeResponse(String result){
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            if (code == 1) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                int status = dataObject.optInt("status");
                int verify = dataObject.optInt("verify");
                // The success toast needs status 1, but canClick and verificationCode are updated
                // for any response with code 1.
                if (status == 1){
                    ToastUtil.show(getActivity(),"发送验证成功");
                }
                canClick = true;
                verificationCode = verify;
            } else {
                // On a non-1 code the server message is shown and canClick stays false until a
                // countdown finishes.
                String msg = jsonObject.optString("msg");
                ToastUtil.show(getActivity(), msg);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG,"SendCode 数据解析异常");
            e.printStackTrace();
        }
    }
}
