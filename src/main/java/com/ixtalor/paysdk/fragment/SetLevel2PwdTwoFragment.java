/*
 * Collects the new security password twice, checks it, and posts it with the SMS code and phone
 * number that the earlier verification step stored on SetLevel2PwdActivity. Watchers keep pwd and
 * rePwd current for the confirm button. The reply handler clears both fields and hides the frame
 * via AccountActivity on success and on most errors; code 1001 goes to ResponseCodeUtil instead.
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
 * 设置二级密码：输入并确认安全密码
 */
public class SetLevel2PwdTwoFragment extends XTBaseFragment {
    public static final String TAG = "BindPhoneTwoFragment";
    private EditText etLevel2Pwd;
    private EditText etLevel2RePwd;
    private TextView tvSetLevel2PwdConfirm;
    private String pwd = "";
    private String rePwd = "";
    /**
     * Holds the SMS code stored on the host activity by the verification step; it is read once
     * here, so that step must set it before this view is created.
     */
    private String code = "";
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_set_level2_pwd_two"), container, false);
        etLevel2Pwd = view.findViewById(getId("xt_et_level2_pwd"));
        etLevel2RePwd = view.findViewById(getId("xt_et_level2_repwd"));
        tvSetLevel2PwdConfirm = view.findViewById(getId("xt_tv_set_level2_pwd_confirm"));
        pwd = etLevel2Pwd.getText().toString();
        rePwd = etLevel2RePwd.getText().toString();
        // The cast requires the host to be SetLevel2PwdActivity; the click listener captures this
        // local to read the phone at submit time.
        SetLevel2PwdActivity setLevel2PwdActivity = (SetLevel2PwdActivity)getActivity();
        code = setLevel2PwdActivity.getCode();
        LogUtils.e(TAG,"验证码:"+(TextUtils.isEmpty(code) ? "" : "******"));


        etLevel2Pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Unlike the phone and code fields of the verification step, passwords are not
                // trimmed, so leading and trailing spaces are part of the password.
                pwd = etLevel2Pwd.getText().toString();
            }
        });


        etLevel2RePwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                rePwd = etLevel2RePwd.getText().toString();
            }
        });


        tvSetLevel2PwdConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: empty first entry, empty second entry, mismatch, then
                // length. Each failing check shows one toast and stops.
                if(TextUtils.isEmpty(pwd)){
                    ToastUtil.show(getActivity(), "请输入安全密码");
                    return;
                }

                if(TextUtils.isEmpty(rePwd)){
                    ToastUtil.show(getActivity(), "请再次输入安全密码");
                    return;
                }

                if(!pwd.equals(rePwd)){
                    ToastUtil.show(getActivity(), "两次输入的密码不一致");
                    return;
                }
                // The entries are equal by this point, so only length decides: any string of six
                // or more characters passes, while five characters shows the toast.
                if(pwd.length()>=6 && rePwd.length()>=6){
                    final LoginUserModel loginUser = LoginUserModel.getInstance();
                    // Without a logged-in user holding a token, the submit is skipped silently and
                    // no toast is shown.
                    if(loginUser==null || TextUtils.isEmpty(loginUser.getToken())){
                        return;
                    }
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("pay_password", pwd);
                    m.put("sms_code", code);
                    m.put("token", loginUser.getToken());
                    m.put("type", "modPayPassword");
                    m.put("mobile", setLevel2PwdActivity.getPhone());
                    // The "SetLevel2Pwd" tag is the only one the reply handler acts on.
                    HttpCom.POST(NetRequestURL.modPayPassword, mNetWorkCallback, m
                            , "SetLevel2Pwd");
                }else{
                    ToastUtil.show(getActivity(), "安全密码必须为6位数字");
                }
            }
        });
        return view;
    }



    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String s, String tag) {
            LogUtils.i(TAG,tag + ":请求成功:" + s);
            if (tag.equals("SetLevel2Pwd")) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    if(code==1){
                        SetLevel2PwdActivity setLevel2PwdActivity = (SetLevel2PwdActivity) getActivity();
                        // On success the activity's page counter is set back to 1, the frame is
                        // hidden and both fields are cleared before the success callback runs;
                        // that callback is expected to be registered with CallbackUtil beforehand.
                        setLevel2PwdActivity.setNumberPages(1);
                        ToastUtil.show(getActivity(), "设置成功");
                        AccountActivity.hideFrameLayout();
                        etLevel2Pwd.setText("");
                        etLevel2RePwd.setText("");
                        CallbackUtil.getInstance().getSuccessCallback().setOnSuccessCallback();
                    }else{
                        String msg = jsonObject.optString("msg");
                        // Code 1001 is handed to ResponseCodeUtil along with the activity; the
                        // fields are left as they are and the frame is not hidden.
                        if(code==1001){
                            ResponseCodeUtil.getInstance().responseDealWith(getActivity(),code,msg);
                        }else{
                            SetLevel2PwdActivity setLevel2PwdActivity = (SetLevel2PwdActivity) getActivity();
                            // Any other error code shows the server msg, hides the frame and
                            // clears both entries, but does not reset the page counter.
                            ToastUtil.show(getActivity(), msg);
                            AccountActivity.hideFrameLayout();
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
        public void onFailure(String s,String tag) {
            // Failures and cancellations only log, so no message reaches the user.
            LogUtils.i(TAG,tag + "--->onFailure:  " + s);
        }

        @Override
        public void onCancelled(Callback.CancelledException e, String tag) {
            LogUtils.i(TAG,"onCancelled:");
        }
    };

}
