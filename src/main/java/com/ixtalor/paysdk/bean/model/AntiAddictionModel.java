/*
 * Asks the server for the logged-in user's anti-addiction status and hands the returned code to
 * the callback registered on XTApiFactory. The token comes from the LoginUserModel singleton and
 * is posted to NetRequestURL.getUserIndulge under the action tag "getUserIndulge". The success
 * handler only parses replies carrying that tag. Only a top-level code of 1 reaches the callback;
 * other codes and JSON parse errors are only logged.
 */
package com.ixtalor.paysdk.bean.model;

import com.ixtalor.open.XTApiFactory;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/*防沉迷*/
public class AntiAddictionModel {
    private static AntiAddictionModel instance;
    private String TAG = AntiAddictionModel.class.getSimpleName();

    /**
     * The instance is created on the first call and the same one is returned afterwards.
     */
    public static AntiAddictionModel getInstance() {
        if (instance == null) {
            instance = new AntiAddictionModel();
        }

        return instance;
    }

    /* 请求防沉迷接口 */
    public void requestAntiAddictionInfo() {
        LoginUserModel userInfo = LoginUserModel.getInstance();

        // An empty token means the main account is not logged in, so no request is sent.
        if (TextUtils.isEmpty(userInfo.getToken())) {
            LogUtils.e(TAG, "用户未登录！");
            return;
        }
        
        HashMap<String, String> params = new HashMap<>();
        params.put("token", userInfo.getToken());

        HttpCom.POST(NetRequestURL.getUserIndulge, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String action) {
                if (action.equals("getUserIndulge")) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);

                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        JSONObject data = jsonObject.optJSONObject("data");
                        // If "data" is missing, the code becomes 0; a "data" object without "code"
                        // also yields 0 through optInt.
                        int indulgeCode = data != null ? data.optInt("code") : 0;
                        if (code == 1) {
                            LogUtils.e(TAG, "请求防沉迷成功code：" + indulgeCode);
                            // The code is passed on as text, so an indulge code of 2 reaches the
                            // callback as "2".
                            XTApiFactory.getInstance().getAnnounceTimeCallBack().callback(indulgeCode + "");

                        } else {
                            LogUtils.e(TAG, "请求防沉迷失败：" + msg); //服务器返回失败处理
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Network failure and cancellation produce no callback and no log.
            @Override
            public void onFailure(String errMsg, String action) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String action) {

            }
        }, params, "getUserIndulge");
    }


}
