/*
 * Tells the server that the user is going offline. It posts the main account's token to
 * NetRequestURL.getUserLogintimeSum under the action tag "getUserLogintimeSum". Both the main and
 * the sub-account must have non-empty tokens, even though only the main token is sent. The reply
 * is only logged: code 1 as success, anything else as failure. No callback is made and no local
 * state changes.
 */
package com.ixtalor.paysdk.bean.model;

import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/* 下线 */
public class OffLineModel {
    private static OffLineModel instance;
    private String TAG = OffLineModel.class.getSimpleName();

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static OffLineModel getInstance() {
        if (instance == null) {
            instance = new OffLineModel();
        }

        return instance;
    }

    /* 请求下线接口 */
    public void requestOffLine() {
        LoginUserModel userInfo = LoginUserModel.getInstance();
        LoginSubUserModel subUserInfo = LoginSubUserModel.getInstance();

        // If either account lacks a token, the request is skipped and the failure is only logged.
        if (userInfo == null || subUserInfo == null
                || TextUtils.isEmpty(userInfo.getToken()) 
                || TextUtils.isEmpty(subUserInfo.getToken())) {
            
            LogUtils.e(TAG, "用户未登录！");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // Only the main account's token goes into the request; the sub-account token is checked
        // but not sent.
        params.put("token", userInfo.getToken());

        HttpCom.POST(NetRequestURL.getUserLogintimeSum, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String action) {
                // Replies are parsed only when they carry the same action tag that was passed to
                // POST below.
                if (action.equals("getUserLogintimeSum")) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);

                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");

                        if (code == 1) {
                            LogUtils.e(TAG, "请求下线成功：" + msg);

                        } else {
                            LogUtils.e(TAG, "请求下线失败：" + msg); //服务器返回失败处理
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Network failure and cancellation are silently ignored.
            @Override
            public void onFailure(String errMsg, String action) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String action) {

            }
        }, params, "getUserLogintimeSum");
    }


}
