/*
 * Second step of changing the secondary payment password: collects the new password twice and
 * submits it together with the SMS code, phone and token that the first step stored on
 * SetLevel2PwdActivity. Text watchers mirror both inputs into pwd and rePwd, the confirm button
 * validates them and posts a "SetLevel2Pwd" request, and mNetWorkCallback handles the reply.
 * Except for code 1001, both success and failure close the frame layout through accountContext and
 * clear the inputs.
 */
package com.ixtalor.paysdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.paysdk.activity.AccountActivity;
import com.ixtalor.paysdk.activity.SetLevel2PwdActivity;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
  *@Description:修改二级密码  第二页 
 */
public class SetLevel2PwdFourFragment extends XTBaseFragment {
    public static final String TAG = "BindPhoneTwoFragment";
    private TextView tvSetLevel2PwdConfirm;//修改二级密码 
    private EditText etLevel2Pwd;//二级密码
    private EditText etLevel2RePwd;//二级密码

    /**
     * Start empty so the confirm checks never see null before the watchers or the seeding in
     * onCreateView run.
     */
    private String pwd = "";
    private String rePwd = "";
    private String code = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_set_level2_pwd_four"), container, false);

        etLevel2Pwd = view.findViewById(getId("xt_et_level2_pwd"));
        etLevel2RePwd = view.findViewById(getId("xt_et_level2_repwd"));
        tvSetLevel2PwdConfirm = view.findViewById(getId("xt_tv_set_level2_pwd_confirm"));

        pwd = etLevel2Pwd.getText().toString();
        rePwd = etLevel2RePwd.getText().toString();

        // The activity is captured once: code is read now, while phone and tokens are read from it
        // later, at click time.
        SetLevel2PwdActivity activity = (SetLevel2PwdActivity) getActivity();
        code = activity.getCode();
        LogUtils.e(TAG,"验证码:***");
        etLevel2Pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is copied untrimmed, so spaces count toward the password and its
                // length.
                pwd = etLevel2Pwd.getText().toString();
            }
        });

        etLevel2RePwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                rePwd = etLevel2RePwd.getText().toString();
            }
        });

        tvSetLevel2PwdConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden from both fields before any validation toast or request.
                closeInputMethod(etLevel2Pwd);
                closeInputMethod(etLevel2RePwd);

                // Checks run in order and each failure returns: empty first entry, empty second
                // entry, mismatch, then length. The length check is reached only with equal
                // strings, so "12345" in both fields is stopped there, while "123456" goes on to
                // the request.
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.show(getActivity(), "请输入安全密码");
                    return;
                } else if (TextUtils.isEmpty(rePwd)) {
                    ToastUtil.show(getActivity(), "请再次输入安全密码");
                    return;
                } else if (!pwd.equals(rePwd)) {
                    ToastUtil.show(getActivity(), "两次输入的密码不一致");
                    return;
                } else if (pwd.length() < 6 || rePwd.length() < 6) {
                    ToastUtil.show(getActivity(), "安全密码必须为6位数字");
                    return;
                }
                LoginUserModel loginUserModel = LoginUserModel.getInstance();
                // With no logged-in user or an empty token the click ends silently, with no
                // request and no message.
                if (loginUserModel == null || TextUtils.isEmpty(loginUserModel.getToken())) {
                    return;
                }

                HashMap<String, String> params = new HashMap<>();

                params.put("pay_password", pwd);
                params.put("sms_code", code);
                params.put("token", loginUserModel.getToken());
                params.put("mobile", activity.getPhone());
                params.put("tokens", activity.getTokens());
                HttpCom.POST(NetRequestURL.modPayPasswordNew, mNetWorkCallback, params, "SetLevel2Pwd");

            }
        });

        return view;
    }


    /**
     * Only the "SetLevel2Pwd" tag is handled; failures and cancellations are only logged, and the
     * entered passwords stay in place.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String type) {
            LogUtils.i(TAG, type + ":请求成功:" + result);
            if (type.equals("SetLevel2Pwd")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        // On code 1, setNumberPages(1) is called on the host, the page is closed
                        // and cleared, and only then is the success callback from CallbackUtil
                        // fired.
                        SetLevel2PwdActivity activity = (SetLevel2PwdActivity) getActivity();
                        activity.setNumberPages(1);
                        ToastUtil.show(getActivity(), "设置成功");

                        activity.accountContext.hideFrameLayout();

                        etLevel2Pwd.setText("");
                        etLevel2RePwd.setText("");

                        //成功回调
                        CallbackUtil.getInstance().getSuccessCallback().setOnSuccessCallback();

                    } else {
                        String msg = jsonObject.optString("msg");
                        // Code 1001 goes with its msg to ResponseCodeUtil and the page stays open
                        // with its inputs; every other code shows the msg and closes and clears
                        // the page as on success, but without the success callback.
                        if (code == 1001) {
                            ResponseCodeUtil.getInstance().responseDealWith(getActivity(), code, msg);
                        } else {
                            SetLevel2PwdActivity activity = (SetLevel2PwdActivity) getActivity();
                            ToastUtil.show(getActivity(), "设置失败:" + msg);
                            activity.accountContext.hideFrameLayout();

                            etLevel2Pwd.setText("");
                            etLevel2RePwd.setText("");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String result, String type) {
            LogUtils.i(TAG, type + "--->onFailure:  " + result);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String type) {
            LogUtils.i(TAG, "onCancelled:");

        }
    };

    /**
     * Hides the soft keyboard from the window of the given field, and only when the input method
     * manager reports it is active.
     */
    private void closeInputMethod(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
