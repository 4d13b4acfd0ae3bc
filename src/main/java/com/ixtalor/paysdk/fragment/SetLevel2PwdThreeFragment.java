/*
 * Runs the SMS-check step of setting a security password: the user enters a phone number, asks for
 * a code, then submits the number and code for server verification. Text watchers keep account and
 * inputVerifyCode current, and both buttons read those fields. Both requests go through
 * mNetWorkCallback, which dispatches on the tags "SendCode" and "modPaycode". canClick gates code
 * sending: it is cleared when a send request is posted and set again by a code-1 send reply or
 * when the countdown finishes. A successful check hands the code, phone and server token to
 * SetLevel2PwdActivity and swaps in SetLevel2PwdFourFragment.
 */
package com.ixtalor.paysdk.fragment;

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
 * 设置二级密码：校验手机验证码
 */
public class SetLevel2PwdThreeFragment extends XTBaseFragment {
    public static final String TAG = "SetLevel2PwdFirstFragment";
    private EditText etAccount;
    private EditText etCode;
    private TextView tvGetCode;
    private TextView tvNext;
    /**
     * Cleared just before a send request is posted; set again by a code-1 send reply or by the
     * countdown's onFinish.
     */
    private Boolean canClick = true;
    private String account;
    private String inputVerifyCode;
    private VerificationCountDownTimer downTimer;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_set_level2_pwd_three"), container, false);

        etAccount = view.findViewById(getId("xt_et_account"));
        etCode = view.findViewById(getId("xt_et_code"));
        tvGetCode = view.findViewById(getId("xt_tv_send"));
        tvNext = view.findViewById(getId("xt_tv_next"));
        // Reading the fields here seeds both values with any prefilled text; from then on the
        // watchers keep them in step, so the click handlers never read the EditTexts directly.
        account = etAccount.getText().toString().trim();
        inputVerifyCode = etCode.getText().toString().trim();
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                inputVerifyCode = etCode.getText().toString().trim();
            }
        });

        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                account = etAccount.getText().toString().trim();
            }
        });

        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer must be built before getYanzheng, which calls downTimer.timerStart;
                // with the order swapped, the first tap would find downTimer null.
                initCountDownTimerl();
                getYanzheng(account);
            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.e(TAG,"tvNext:" + account);
                LogUtils.e(TAG," 输入验证码：" + (TextUtils.isEmpty(inputVerifyCode) ? "" : "******"));
                // Checks run in this order: empty number, malformed number, empty code. account is
                // trimmed by its watcher, so input made only of spaces counts as empty.
                if ("".equals(account)) {
                    ToastUtil.show(getActivity(), "请输入手机号");
                } else {
                    if (!Utils.isMobileNO(account)) {
                        ToastUtil.show(getActivity(), "手机号码格式不正确");
                        return;
                    }
                    if (inputVerifyCode.equals("")) {
                        ToastUtil.show(getActivity(), "请输入验证码");
                        return;
                    }

                    checkCode(account,inputVerifyCode);
                }
            }
        });
        return view;
    }


    /**
     * 2级密码验证码
     * @param mobile
     * @param smsCode
     */
    private void checkCode(String mobile ,String smsCode) {
        LoginUserModel loginUser = LoginUserModel.getInstance();
        // Without a logged-in user holding a token, the request is skipped silently and no toast
        // is shown.
        if(loginUser==null || TextUtils.isEmpty(loginUser.getToken())){
            return;
        }

        HashMap<String, String> m = new HashMap<String, String>();
        m.put("mobile", mobile);
        m.put("sms_code", smsCode);
        m.put("token", loginUser.getToken());
        // The "modPaycode" tag routes the reply to the verification branch of mNetWorkCallback.
        HttpCom.POST(NetRequestURL.modPaycode, mNetWorkCallback, m
                , "modPaycode");
    }

    public void getYanzheng(String phoneNum) {
        LogUtils.e(TAG,"getYanzheng:"+phoneNum);
        // While canClick is false a tap does nothing, not even a toast, although the click handler
        // has already rebuilt the timer.
        if (canClick) {
            if ("".equals(phoneNum)) {
                ToastUtil.show(getActivity(), "请输入手机号");
            } else {
                if (Utils.isMobileNO(phoneNum)) {
                    sendCode(phoneNum);
                    // The countdown starts as soon as the request is posted, without waiting for
                    // the reply; it also starts when sendCode returned early for lack of a token,
                    // and in that case canClick is still true.
                    downTimer.timerStart(canClick);
                } else {
                    ToastUtil.show(getActivity(), "手机号码格式不正确");
                }
            }
        }
    }


    /**
     * 发送验证码
     */
    private void sendCode(String mobile) {
        final LoginUserModel loginUser = LoginUserModel.getInstance();
        if(loginUser==null || TextUtils.isEmpty(loginUser.getToken())){
            return;
        }

        HashMap<String, String> m = new HashMap<String, String>();
        m.put("mobile", mobile);
        m.put("username", loginUser.getUsername());
        m.put("type", "modPaycode");
        // Cleared before posting, so getYanzheng ignores further taps while the request is in
        // flight.
        canClick = false;
        HttpCom.POST(NetRequestURL.manySendCode, mNetWorkCallback, m
                , "SendCode");
    }


    /**
     * 网络接口回调
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String s, String tag) {
            LogUtils.i(TAG,tag + ":请求成功:" + s);
            // The reply can arrive after the fragment has left its activity; the cast and
            // fragment-manager work below need an attached activity.
            if (getActivity() == null) {
                return;//页面已关闭
            }
            if (tag.equals("SendCode")) {
                analyzeSendCodeResponse(s);
            }

            if (tag.equals("modPaycode")) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // On code 1 the code, phone and server-issued token are stored on the host
                    // activity for the next step to read; the cast throws ClassCastException
                    // unless the host is SetLevel2PwdActivity.
                    if(jsonObject.optInt("code") == 1){
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        String token = dataObj.optString("token");
                        SetLevel2PwdActivity setLevel2PwdActivity = (SetLevel2PwdActivity) getActivity();
                        setLevel2PwdActivity.setCode(inputVerifyCode+"");
                        setLevel2PwdActivity.setPhone(account);
                        setLevel2PwdActivity.setTokens(token);

                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        // replace removes this fragment from the container instead of stacking the
                        // new one, and no back-stack entry is added.
                        transaction.replace(getId("frameLayout_set_level2_pwd"),new SetLevel2PwdFourFragment());
                        transaction.commit();

                    }else{
                        ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String s, String tag) {
            // Failures and cancellations only log; after a failed send, canClick stays false until
            // the countdown's onFinish sets it again.
            LogUtils.i(TAG,tag + "--->onFailure:  " + s);
        }

        @Override
        public void onCancelled(Callback.CancelledException e, String tag) {
            LogUtils.i(TAG,"onCancelled:");
        }
    };
    /**
     * 解析发送验证码的返回
     *
     * @param data
     */
    private void analyzeSendCodeResponse(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // canClick is restored on any code-1 reply, while the success toast appears only when
            // data.status is 1; on other codes the server msg is shown and canClick waits for the
            // countdown.
            if (jsonObject.optInt("code") == 1) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if(dataObj.optInt("status") == 1){
                    ToastUtil.show(getActivity(), "发送验证成功");
                }
                canClick = true;
            } else {
                ToastUtil.show(getActivity(), jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG,"SendCode 数据解析异常");
            e.printStackTrace();
        }
    }
    public void initCountDownTimerl() {
        // This timer is replaced by setCountDownTimer in every branch; the branches only choose
        // the argument, using the static FLAG_FIRST_IN and curMillis that all
        // VerificationCountDownTimer users share.
        downTimer = new VerificationCountDownTimer(60000, 1000);
        if (VerificationCountDownTimer.FLAG_FIRST_IN) {
            setCountDownTimer(60000);
        } else if (VerificationCountDownTimer.curMillis + 60000 > System.currentTimeMillis()) {
            setCountDownTimer(VerificationCountDownTimer.curMillis + 6000 - System.currentTimeMillis());
            downTimer.timerStart(false);
        } else {
            setCountDownTimer(60000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG,"onDestroy");
        if (downTimer != null) {
            // Cancelling stops ticks that would otherwise keep updating tvGetCode after the
            // fragment is destroyed.
            downTimer.cancel();
        }
    }
    public void setCountDownTimer(final long countDown) {
        // Every timer runs 60000 ms with 1000 ms ticks whatever countDown is; countDown only
        // decides, in onFinish, whether another timer is built.
        downTimer = new VerificationCountDownTimer(60000, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
                try {
                    if (tvGetCode != null) {
                        tvGetCode.setEnabled(false);
                        tvGetCode.setBackgroundResource(getDrawable("xt_btn_down_bg_e1"));
                        // Shows the whole seconds left, rounded down: 42500 ms shows "42s".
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
                        // Finishing re-enables both the button and canClick, which unlocks sending
                        // even when no code-1 send reply arrived.
                        canClick = true;
                        tvGetCode.setBackgroundResource(getDrawable("xt_btn_down_bg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any countDown other than 6000 builds one more timer with 6000, and that timer
                // builds no further one; the new timer is only assigned to downTimer and is not
                // started in this method.
                if (countDown != 6000) {
                    setCountDownTimer(6000);
                }
            }
        };
    }
}
