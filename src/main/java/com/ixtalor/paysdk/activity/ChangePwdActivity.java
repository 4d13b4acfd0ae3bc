/*
 * Validates an old password and a twice-typed new password, posts them with the current login
 * token to the change-password endpoint, and on a success code at once posts a logout. That logout
 * uses the token returned in the reply. The commit button's listener does the checks and sends the
 * first request, changePwdCallback handles its reply, and an inner anonymous callback handles the
 * logout reply. A successful logout clears the stored login, stops the floating view, finishes the
 * activity and hands a log-off success result to XTApiFactory's exit listener; a failed logout
 * hands over a log-off failure result instead.
 */
package com.ixtalor.paysdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.open.XTApiFactory;
import com.ixtalor.open.XTExitResult;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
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

public class ChangePwdActivity extends XTBaseActivity {

    private static final String TAG = "ChangePwdActivity";

    private LinearLayout ll_back;
    private TextView xt_tv_title;
    private EditText xt_old_pwd;
    private EditText xt_new_pwd;
    private EditText xt_re_new_pwd;
    private Button xt_commit_change;
    /**
     * Copied from the three inputs on each commit click; the request parameters are built from
     * these copies, not read again from the views.
     */
    private String old_pwd;
    private String new_pwd;
    private String re_new_pwd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_change_pwd"));
        ll_back = findViewById(getId("ll_back"));
        xt_tv_title = findViewById(getId("xt_tv_title"));
        xt_old_pwd = findViewById(getId("xt_old_pwd"));
        xt_new_pwd = findViewById(getId("xt_new_pwd"));
        xt_re_new_pwd = findViewById(getId("xt_re_new_pwd"));
        xt_commit_change = findViewById(getId("xt_commit_change"));

        xt_tv_title.setText("修改密码");

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back only calls AccountActivity's static hideFrameLayout; this activity is not
                // finished here.
                AccountActivity.hideFrameLayout();
            }
        });

        xt_commit_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                old_pwd = xt_old_pwd.getText().toString();
                new_pwd = xt_new_pwd.getText().toString();
                re_new_pwd = xt_re_new_pwd.getText().toString();
                // The checks run in a fixed order and each stops at its first failure with one
                // toast: empty old password, empty new or repeated password, mismatch, then
                // format.
                if (old_pwd.isEmpty()) {
                    ToastUtil.show(ChangePwdActivity.this, "请输入原密码");
                    return;
                }

                if (new_pwd.isEmpty() || re_new_pwd.isEmpty()) {
                    ToastUtil.show(ChangePwdActivity.this, "请输入新密码");
                    return;
                }

                if (!new_pwd.equals(re_new_pwd)) {
                    ToastUtil.show(ChangePwdActivity.this, "两次输入的新密码不一致");
                    return;
                }

                // Once the equality check has passed, both calls receive the same text, so the two
                // results always agree.
                boolean pwdFormat = Utils.verifyPassword(new_pwd);
                boolean rePwdFormat = Utils.verifyPassword(re_new_pwd);

                if (!pwdFormat || !rePwdFormat) {
                    ToastUtil.show(ChangePwdActivity.this, "新密码格式不正确");
                    return;
                }

                LoginUserModel loginUserModel = LoginUserModel.getInstance();
                // With no model or an empty token the click ends without a request and without a
                // message.
                if (loginUserModel != null) {
                    if (!TextUtils.isEmpty(loginUserModel.getToken())) {
                        Map<String, String> params = new HashMap<>();
                        params.put("token", loginUserModel.getToken());
                        params.put("old_password", old_pwd);
                        params.put("new_password", new_pwd);
                        params.put("new_again_password", re_new_pwd);
                        // The tag "changePassword" is what changePwdCallback matches in onSuccess;
                        // a reply with any other tag is ignored there.
                        HttpCom.POST(NetRequestURL.changePassword, changePwdCallback, params, "changePassword");
                    }
                }
            }
        });
    }


    NetWorkCallback changePwdCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String from) {
            if (from.equals("changePassword")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // Code 1 means success; the logout then sends the token from data.userInfo in
                    // this reply, not the one sent with the change request.
                    if (code == 1) {
                        LogUtils.i(TAG, from + "修改密码成功");
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONObject userInfo = data.optJSONObject("userInfo");
                        String token = userInfo.optString("token");
                        Map<String, String> params = new HashMap<>();
                        params.put("token", token);
                        // The logout has its own anonymous callback, tagged "Logout", so
                        // changePwdCallback never sees its reply.
                        HttpCom.POST(NetRequestURL.logout, new NetWorkCallback() {
                            @Override
                            public void onSuccess(String result, String from) {
                                AccountActivity.hideFrameLayout();
                                Log.e(TAG, "修改密码完成注销成功");
                                // Order on success: hide the frame, stop floating, clear the
                                // stored login if a token is still present, toast, finish, and
                                // only then notify the exit listener with the log-off success
                                // code.
                                XTApiFactory.getInstance().stopFloating(ChangePwdActivity.this);
                                LoginUserModel loginUserModel = LoginUserModel.getInstance();
                                if (loginUserModel != null) {
                                    if (!TextUtils.isEmpty(loginUserModel.getToken())) {
                                        loginUserModel.clearUserLoginInfo(ChangePwdActivity.this);
                                    }
                                }
                                ToastUtil.show(ChangePwdActivity.this, "修改密码成功请重新登录");
                                finish();
                                XTExitResult exitResult = new XTExitResult();
                                exitResult.mResultCode = XTExitResult.GPSDKResultCodeOfLogOffSucc;
                                XTApiFactory.getInstance().getExitFromPersonInfo().onExitFinish(exitResult);
                            }

                            @Override
                            public void onFailure(String result, String from) {
                                // Here the local login info is left in place; the frame is hidden
                                // and the listener gets the log-off failure code.
                                AccountActivity.hideFrameLayout();
                                XTExitResult exitResult = new XTExitResult();
                                exitResult.mResultCode = XTExitResult.GPSDKResultCodeOfLogOffFail;
                                XTApiFactory.getInstance().getExitFromPersonInfo().onExitFinish(exitResult);
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex, String from) {

                            }
                        }, params, "Logout");
                    } else {
                        String msg = jsonObject.optString("msg");
                        // Code 1001 goes to ResponseCodeUtil together with the server message; any
                        // other code except 1 is only logged and shown as a toast.
                        if (code == 1001) {
                            ResponseCodeUtil.getInstance().responseDealWith(ChangePwdActivity.this, 1001, msg);
                        } else {
                            LogUtils.i(TAG, from + ":修改密码失败:" + msg);
                            ToastUtil.show(ChangePwdActivity.this, "修改密码失败:" + msg);
                        }
                    }

                } catch (JSONException e) {
                    // A reply that is not valid JSON is only printed, and the user sees no
                    // message.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String error, String from) {
            // A network failure or cancellation of the change request is only logged.
            LogUtils.i(TAG, from + "--->onFailure" + error);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String from) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };
}
