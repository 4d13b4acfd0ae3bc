/*
 * Drives the first step of changing the secondary payment password: the user enters a phone number
 * and an SMS code, the server verifies them, and on success the flow moves to
 * SetLevel2PwdFourFragment. Two text watchers keep account and inputVerifyCode in step with the
 * inputs, and both buttons read those fields rather than the views. The send button builds a
 * countdown timer and posts a "SendCode" request, and the next button posts a "modPaycode"
 * request. Both requests share mNetWorkCallback, which dispatches on the tag string, and canClick
 * gates repeat sends.
 */
package com.ixtalor.paysdk.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.paysdk.activity.SetLevel2PwdActivity;
import com.ixtalor.paysdk.base.XTBaseFragment;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.VerificationCountDownTimer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
  *@Description:修改二级密码一 
 */
public class SetLevel2PwdFirstFragment extends XTBaseFragment {
    public static final String TAG = "SetLevel2PwdFirstFragment";
    private EditText etAccount;//手机号
    private EditText etCode;//验证码
    private TextView tvGetCode;//获取验证码
    private TextView tvNext;//下一页

    /**
     * Set false just before a send request is posted, and set true again on a code 1 send response
     * or when the countdown finishes; while it is false, getYanzheng does nothing.
     */
    private Boolean canClick = true;
    private VerificationCountDownTimer downTimer;

    private String account;
    private String inputVerifyCode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_set_level2_pwd_first"), container, false);

        etAccount = view.findViewById(getId("xt_et_account"));
        etCode = view.findViewById(getId("xt_et_code"));
        tvGetCode = view.findViewById(getId("xt_tv_send"));
        tvNext = view.findViewById(getId("xt_tv_next"));

        // Seed the cached values from the views so they are empty strings, not null, before any
        // typing, which the equality checks in the click handlers rely on.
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
            public void afterTextChanged(Editable editable) {
                inputVerifyCode = etCode.getText().toString().trim();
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
            public void afterTextChanged(Editable editable) {
                account = etAccount.getText().toString().trim();
            }
        });

        //发送验证码
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timer must be built first because getYanzheng calls timerStart on downTimer,
                // which would still be null on the first click.
                initCountDownTimerl();
                getYanzheng(account);

            }
        });


        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e(TAG,"tvNext:"+account);
                LogUtils.e(TAG,"输入验证码：***");

                // Checks run in order and each failure returns without a request: an empty number
                // gets its own message before the format check, and the code is checked only once
                // the number is valid.
                if ("".equals(account)){
                    ToastUtil.show(getActivity(), "请输入手机号");
                    return;
                }else if (!Utils.isMobileNO(account)) {
                        ToastUtil.show(getActivity(), "手机号码格式不正确");
                        return;
                }else if (inputVerifyCode.equals("")) {
                    ToastUtil.show(getActivity(), "请输入验证码");
                    return;
                }

                checkCode(account, inputVerifyCode);
            }
        });


        return view;
    }

    /**
     * Posts the number, code and login token under the "modPaycode" tag; with no logged-in user or
     * an empty token it returns with no request and no message.
     */
    private void checkCode(String mobile, String sms_code) {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel == null || TextUtils.isEmpty(loginUserModel.getToken())) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("sms_code", sms_code);
        params.put("token", loginUserModel.getToken());
        HttpCom.POST(NetRequestURL.modPaycode, mNetWorkCallback, params, "modPaycode");
    }

    /**
     * 点击获取验证码时调用的获取验证码的方法
     */
    public void getYanzheng(String phone) {
        LogUtils.e(TAG, "getYanzheng:" + phone);
        // While canClick is false the click is ignored silently.
        if (canClick) {
            if ("".equals(phone)) {
                ToastUtil.show(getActivity(), "请输入手机号");
            } else {
                if (Utils.isMobileNO(phone)) {
                    // The countdown starts only for a valid number; an empty or malformed number
                    // only shows a toast.
                    sendCode(phone);
                    downTimer.timerStart(canClick);
                } else {
                    ToastUtil.show(getActivity(), "手机号码格式不正确");
                }
            }
        }


    }

    /**
     * 发送验证码
     **/
    private void sendCode(String mobile) {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();

        if (loginUserModel == null || TextUtils.isEmpty(loginUserModel.getToken())) {
            return;
        }
        // The request carries the stored username, not the token, with a fixed type of
        // "modPaycode".
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("username", loginUserModel.getUsername());
        params.put("type", "modPaycode");
        canClick = false;
        HttpCom.POST(NetRequestURL.manySendCode, mNetWorkCallback, params, "SendCode");
    }


    public void initCountDownTimerl() {

        // A plain timer is built first, then either branch replaces it through setCountDownTimer,
        // so downTimer ends up as the one with the UI-updating overrides.
        downTimer = new VerificationCountDownTimer(60000, 1000);

        // The resume branch applies when VerificationCountDownTimer.FLAG_FIRST_IN is false and the
        // shared curMillis plus 60000 ms is still in the future; only that branch calls timerStart
        // here.
        if ((!VerificationCountDownTimer.FLAG_FIRST_IN) && VerificationCountDownTimer.curMillis + 60000 > System.currentTimeMillis()) {
            setCountDownTimer(VerificationCountDownTimer.curMillis + 6000 - System.currentTimeMillis());
            downTimer.timerStart(false);
        } else {
            setCountDownTimer(60000);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "onDestroy");
        // Cancelling keeps ticks and onFinish from touching tvGetCode after the fragment is gone.
        if (downTimer != null) {
            downTimer.cancel();
        }

    }

    /**
     * The timer always runs 60000 ms with 1000 ms ticks; delayMillis does not change its length
     * and only decides in onFinish whether a follow-up timer is built.
     */
    public void setCountDownTimer(final long delayMillis) {
        downTimer = new VerificationCountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    if (tvGetCode != null) {
                        tvGetCode.setEnabled(false);
                        tvGetCode.setBackgroundResource(getDrawable("xt_btn_down_bg_e1"));
                        // Shows whole seconds left, truncated, so 42900 ms remaining displays
                        // "42s".
                        tvGetCode.setText(millisUntilFinished / 1000 + "s");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                try {
                    if (tvGetCode != null) {
                        tvGetCode.setEnabled(true);
                        tvGetCode.setText("重新获取");
                        canClick = true;
                        tvGetCode.setBackgroundResource(getDrawable("xt_btn_down_bg"));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // At most one follow-up is built: a timer created with any value other than 6000
                // rebuilds downTimer via setCountDownTimer(6000), whose own onFinish then stops;
                // the follow-up is only assigned, not started.
                if (delayMillis != 6000) {
                    setCountDownTimer(6000);
                }

            }
        };

    }

    /**
     * SendCode 解析
     *
     * @param result
     */
    private void analyzeSendCodeResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int resultCode = jsonObject.optInt("code");
            // On code 1, canClick is restored whatever data.status is, and the toast appears only
            // for status 1; any other code shows the server msg and leaves canClick false until
            // the countdown finishes.
            if (resultCode == 1) {
                JSONObject data = jsonObject.optJSONObject("data");
                int status = data.optInt("status");
                if (status == 1) {
                    ToastUtil.show(getActivity(), "发送验证成功");
                }
                canClick = true;
            } else {
                ToastUtil.show(getActivity(), jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "SendCode 数据解析异常");
            e.printStackTrace();
        }
    }



    /**
     * The type argument is the tag given to HttpCom.POST; a tag matching neither branch is
     * ignored.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String type) {
            LogUtils.i(TAG, type + ":请求成功:" + result);
            // A null activity means the fragment is detached, so the response is dropped before
            // any toast or cast.
            if (getActivity() == null) {
                return;//页面已关闭
            }

            if (type.equals("SendCode")) {
                analyzeSendCodeResponse(result);
            }

            if (type.equals("modPaycode")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        //认证成功
                        String token = jsonObject.optJSONObject("data").optString("token");
                        // The host must be SetLevel2PwdActivity; the code, phone and returned
                        // token are stored there before the replacement so
                        // SetLevel2PwdFourFragment can read them.
                        SetLevel2PwdActivity activity = (SetLevel2PwdActivity) getActivity();
                        activity.setCode(inputVerifyCode+"");
                        activity.setPhone(account);
                        activity.setTokens(token);
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(getId("frameLayout_set_level2_pwd"), new SetLevel2PwdFourFragment());
                        transaction.commit();
                    } else {
                        String msg = jsonObject.optString("msg");
                        ToastUtil.show(getActivity(), msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        // Failures and cancellations are only logged: no toast is shown and canClick is not reset.
        @Override
        public void onFailure(String result, String type) {
            LogUtils.i(TAG, type + "--->onFailure:  " + result);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String type) {
            LogUtils.i(TAG, "onCancelled:");

        }
    };

}
