package com.ixtalor.paysdk.bean.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixtalor.open.OrderInfo;
import com.ixtalor.open.PayCallback;
import com.ixtalor.paysdk.activity.MenuActivity;
import com.ixtalor.paysdk.activity.XTOrderPayActivity;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.dialog.ConfirmDialog;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Entry point for starting a payment. pay checks the channel info and that both the main and
 * sub-account are logged in. It then stores the caller's callback and order, fills the order's
 * game and channel fields from ChannelAndGameInfo, and opens XTOrderPayActivity. Other code
 * retrieves the stored order through order() and the callback through getPck(), so pay must
 * succeed before those return anything set by it. mNetWorkCallback handles a "GetUserInfo" reply.
 * If a security password exists it opens the pay screen; otherwise it offers a dialog that leads
 * to MenuActivity.
 */
public class XTPayModel {
    private static final String TAG = "MCPayModel";

    private static XTPayModel payModel;
    /**
     * This stays null until the first pay call passes its checks, so order() returns null before
     * then.
     */
    private OrderInfo currentOrderInfo = null;
    private PayCallback pck;
    /**
     * Holds the context from the latest pay call. mNetWorkCallback and its dialog listeners use it
     * as well.
     */
    private Context mContext;

    public static XTPayModel Instance() {
        if (null == payModel) {
            payModel = new XTPayModel();
        }
        return payModel;
    }

    private XTPayModel() {
    }

    /**
     * Each early return leaves the previously stored order and callback unchanged.
     */
    public void pay(Context mContext, OrderInfo orderInfo, PayCallback openCallback) {
        this.mContext = mContext;
        ChannelAndGameInfo channelAndGameInfo = ChannelAndGameInfo.getInstance();
        // The check uses ChannelAndGameInfo's getters, so the SdkDomain fallbacks are applied
        // before deciding.
        if (!channelAndGameInfo.haveReadGameInfo()) {
            ToastUtil.show(mContext, "渠道信息异常");
            return;
        }

        // 判断是否登陆
        LoginUserModel userModel = LoginUserModel.getInstance();
        LoginSubUserModel subUserModel = LoginSubUserModel.getInstance();
        LogUtils.e(TAG, "userInfo token empty:" + TextUtils.isEmpty(userModel.getToken())
                + "----->userInfo2 token empty:" + TextUtils.isEmpty(subUserModel.getToken()));
        // Both tokens must be non-empty. If either is empty, the user gets a toast and nothing is
        // stored.
        if (userModel == null || TextUtils.isEmpty(userModel.getToken())
                || subUserModel == null || TextUtils.isEmpty(subUserModel.getToken())) {
            LogUtils.e(TAG, "用户未登录");
            ToastUtil.show(mContext, "用户未登录");
            return;
        }

        pck = openCallback;
        currentOrderInfo = orderInfo;

        // These setters overwrite any game and channel values the caller had set, on the same
        // OrderInfo object the caller passed in.
        currentOrderInfo.setGameID(channelAndGameInfo.getGameId());
        currentOrderInfo.setGameName(channelAndGameInfo.getGameName());
        currentOrderInfo.setChannelID(channelAndGameInfo.getChannelId());
        currentOrderInfo.setChannelName(channelAndGameInfo.getChannelName());

        // No extras are attached; the order and callback are reached through this singleton
        // instead.
        Intent intent = new Intent(mContext, XTOrderPayActivity.class);

        mContext.startActivity(intent);

    }

    private ConfirmDialog confirmDialog;
    /**
     * This callback only reacts to the action tag "GetUserInfo"; replies with any other tag are
     * logged and then ignored.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String action) {
            LogUtils.i(TAG, action + ":请求成功:" + result);
            if (action.equals("GetUserInfo")) {
                try {
                    JSONObject obj = new JSONObject(result);
                    JSONObject data = obj.optJSONObject("data");
                    int code = obj.optInt("code");
                    if (code == 1) {
                        // has_password is read from data.userInfo. The value 1 means a security
                        // password is set; any other value, including a missing one read as 0,
                        // leads to the prompt.
                        int has_password = data.optJSONObject("userInfo").optInt("has_password");
                        if (has_password==1){
                            Intent intent = new Intent(mContext, XTOrderPayActivity.class);
                            mContext.startActivity(intent);
                        } else {
                            ToastUtil.show(mContext,"未设置安全密码");
                            // The cast requires mContext to be an Activity, because the dialog
                            // needs its fragment manager.
                            Activity activity = (Activity) mContext;
                            confirmDialog = new ConfirmDialog.Builder().setContent("还未设置安全密码，现在去设置？")
                                    .setTtile("设置安全密码")
                                    .setOnCancleListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (confirmDialog!=null){
                                                confirmDialog.dismiss();
                                            }
                                        }
                                    }).setOnConfirmListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(mContext,MenuActivity.class);
                                            // MenuActivity is started in a new task, unlike the
                                            // pay screen above.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            mContext.startActivity(intent);
                                            if (confirmDialog!=null){
                                                confirmDialog.dismiss();
                                            }
                                        }
                                    }).show(mContext,activity.getFragmentManager());
                        }
                    } else {
                        // A non-1 code is only logged, with no toast.
                        String msg = obj.optString("msg");
                        LogUtils.e(TAG, "个人信息获取失败" + msg);
                    }

                } catch (JSONException e) {
                    LogUtils.e(TAG, "个人信息获取异常");
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String errMsg, String action) {
            // Only "GetUserInfo" failures toast "network error" to the user.
            if (action.equals("GetUserInfo")) {
                LogUtils.i(TAG, action + "--->onFailure:  " + errMsg);
                ToastUtil.show(mContext,"网络异常");
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String action) {
            if (action.equals("GetUserInfo")) {
                LogUtils.i(TAG, "onCancelled:");
            }
        }
    };


    /**
     * Only the callback is replaced; the stored order and context stay as the last pay call left
     * them.
     */
    public void patchOrder(PayCallback payCallback) {
        pck = payCallback;
    }

    public OrderInfo order() {
        return currentOrderInfo;
    }

    public PayCallback getPck() {
        return pck;
    }
}
