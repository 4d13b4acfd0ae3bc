/*
 * Collects a real name and an ID number, checks them locally and posts them to the verification
 * endpoint. The click handler keeps the trimmed inputs in fields. On success, mNetWorkCallback
 * reads them back to update LoginUserModel and the host VerifiedActivity, runs the registered
 * success callback and moves the activity to its second page. Failures show as toasts, except code
 * 1001, which goes to ResponseCodeUtil.
 */
package com.ixtalor.paysdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.paysdk.activity.VerifiedActivity;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 实名认证--填写姓名和证件号码
 */
public class VerifiedFirstFragment extends XTBaseFragment {
    public static final String TAG = "VerifiedFirstFragment";

    private EditText etRealName;
    private EditText etIdCard;
    /**
     * Hold the values from the most recent submit; the success callback reads them back instead of
     * reading the text fields.
     */
    private String realName;
    private String idCard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_verified_first"), container, false);
        etRealName = view.findViewById(getId("xt_et_real_name"));
        etIdCard = view.findViewById(getId("xt_et_id_card"));
        TextView tvNext = view.findViewById(getId("xt_tv_next"));

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes an input of only spaces equal "", so it fails the empty check
                // below.
                realName = etRealName.getText().toString().trim();
                idCard = etIdCard.getText().toString().trim();
                // Checks run in order (name empty, name legal, ID empty, ID legal, then login),
                // and the first failure stops with its own toast.
                if ("".equals(realName)) {
                    ToastUtil.show(getActivity(), "请输入真实姓名");
                    return;
                }
                if (!Utils.isLegalName(realName)) {
                    ToastUtil.show(getActivity(), "请输入正确真实姓名");
                    return;
                }
                if ("".equals(idCard)) {
                    ToastUtil.show(getActivity(), "请输入证件号码");
                    return;
                }
                if (!Utils.isLegalId(idCard)) {
                    ToastUtil.show(getActivity(), "请输入正确的证件号码");
                    return;
                }
                LoginUserModel userModel = LoginUserModel.getInstance();
                // Without a token the toast is shown and no request is sent.
                if (userModel == null || TextUtils.isEmpty(userModel.getToken())) {
                    ToastUtil.show(getActivity(), "请先登录");
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("realname", realName);
                params.put("idcard", idCard);
                params.put("token", userModel.getToken());
                // The "verified" tag is only logged by the callback.
                HttpCom.POST(NetRequestURL.userVerified, mNetWorkCallback, params, "verified");
            }
        });
        return view;
    }

    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            LogUtils.i(TAG, tag + ":请求成功:" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                if (code == 1) {
                    ToastUtil.show(getActivity(), "认证成功");
                    // LoginUserModel gets the new ID number before the activity is touched.
                    LoginUserModel.getInstance().setIdcard(idCard);
                    // The cast requires the host to be VerifiedActivity.
                    VerifiedActivity activity = (VerifiedActivity) getActivity();
                    activity.setRealName(realName);
                    activity.setIdCard(idCard);
                    // 刷新账号页的认证状态
                    if (CallbackUtil.getInstance().getSuccessCallback() != null) {
                        CallbackUtil.getInstance().getSuccessCallback().setOnSuccessCallback();
                    }
                    // The name and ID number are set on the activity before this page switch, so a
                    // page that reads them from the activity, as VerifiedTwoFragment does, finds
                    // them filled.
                    activity.setNumberPages(1);
                } else {
                    String msg = jsonObject.optString("msg");
                    if (code == 1001) {
                        ResponseCodeUtil.getInstance().responseDealWith(getActivity(), code, msg);
                    } else {
                        // Other codes show the server msg after the failure prefix.
                        ToastUtil.show(getActivity(), "认证失败:" + msg);
                    }
                }
            } catch (JSONException e) {
                // A parse error is only printed; no toast is shown and the page stays put.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String ex, String tag) {
            LogUtils.i(TAG, tag + "--->onFailure:  " + ex);
            // Any transport failure gives the same message, and the inputs stay in place for a
            // retry.
            ToastUtil.show(getActivity(), "网络异常");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };
}
