/*
 * Shows the phone number the host BindPhoneActivity reports as bound, and offers a button to
 * change it. The button fetches the user's info with the login token. If userInfo.has_password is
 * 1, the fragment swaps BindPhoneThreeFragment into the frameLayout_bind_phone container; if it is
 * 0, the user is asked to set a security password first. Replies arrive on the mNetWorkCallback
 * field rather than on the fragment itself.
 */
package com.ixtalor.paysdk.fragment;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.paysdk.activity.BindPhoneActivity;
import com.ixtalor.paysdk.base.XTBaseFragment;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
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
 * 修改绑定手机
 */
public class BindPhoneTwoFragment extends XTBaseFragment {

    public static final String TAG = "BindPhoneTwoFragment";

    private TextView tvBindMobile,tvUpdateBindPhone;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_bind_phone_two"), container, false);
        //-----------------init---------------------
        tvBindMobile = view.findViewById(getId("xt_tv_bind_mobile"));
        tvUpdateBindPhone = view.findViewById(getId("xt_tv_update_bind_phone"));
        // The cast needs the host to be BindPhoneActivity, which supplies getMobile.
        BindPhoneActivity activity = (BindPhoneActivity) getActivity();

        LogUtils.e(TAG, activity.getMobile());
        // The label is filled once, when the view is created.
        tvBindMobile.setText("已绑定手机号:" + activity.getMobile());


        //-----------------listener---------------
        tvUpdateBindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next step is decided only after the user-info reply arrives.
                getUserInfo();//获取个人信息

            }
        });

        return view;
    }

    /**
     * Sends the request only when a LoginUserModel instance exists with a non-empty token.
     * Otherwise nothing happens and no message is shown.
     */
    public  void getUserInfo() {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            Map<String, String> params = new HashMap<>();
            params.put("token", loginUserModel.getToken());
            // Replies go to mNetWorkCallback under the tag "getUserInfo".
            HttpCom.POST(NetRequestURL.getUserInfo, mNetWorkCallback, params,"getUserInfo");
        }
    }

    /**
     * A separate anonymous callback, so the fragment itself does not implement NetWorkCallback.
     */
    NetWorkCallback mNetWorkCallback=new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {

            LogUtils.i(TAG,tag+":请求成功:"+result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing "code" gives 0 through optInt and is logged as a failure.
                int code = jsonObject.optInt("code");

                if (code == 1) {
                    // data.userInfo is read only from a success reply; a failure may carry none.
                    JSONObject dataObj=jsonObject.optJSONObject("data");
                    JSONObject userObj= dataObj.optJSONObject("userInfo");
                    // Only 1 and 0 are acted on, and any other value does nothing.
                    int has_password=userObj.optInt("has_password");

                    //判断有无安全密码
                    if (has_password==1){
                        LogUtils.e(TAG,"安全密码："+has_password);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        BindPhoneThreeFragment bindPhoneThreeFragment = new BindPhoneThreeFragment();
                        // Swaps BindPhoneThreeFragment into the same container this fragment
                        // occupies.
                        transaction.replace(getId("frameLayout_bind_phone"), bindPhoneThreeFragment);
                        transaction.commit();
                    }else if (has_password==0){
                        ToastUtil.show(getActivity(),"请先设置安全密码");
                    }

                } else {
                    // Non-success replies are only logged, and the user sees no message.
                    String msg = jsonObject.optString("msg");
                    LogUtils.e(TAG, "个人信息获取失败" + msg);
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "个人信息获取异常");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String result, String tag) {
            // Failed requests are logged with their tag, and the screen stays as it is.
            LogUtils.i(TAG, tag+"--->onFailure:  " + result);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG,"onCancelled:");
        }
    };


}
