/*
 * Hosts the phone-binding flow in the frameLayout_bind_phone container. When a logged-in token
 * exists, onCreate posts getUserInfo. The reply puts BindPhoneFirstFragment in the container when
 * the user has no mobile, or BindPhoneTwoFragment when one is bound. setNumberPages switches steps
 * 0 to 2 by adding fragments. Account, mobile, password and Yanzheng are activity-level state
 * exposed through setters and getters. The same network callback also handles replies tagged
 * bindPhone and shows a toast for their result.
 */
package com.ixtalor.paysdk.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.fragment.BindPhoneFirstFragment;
import com.ixtalor.paysdk.fragment.BindPhoneThreeFragment;
import com.ixtalor.paysdk.fragment.BindPhoneTwoFragment;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class BindPhoneActivity extends XTBaseActivity {

    public static final String TAG = "BindPhoneActivity";
    private LinearLayout ll_back;
    private TextView xt_tv_title;
    private FragmentTransaction transaction;
    /**
     * Set in onCreate and used by setNumberPages; the getUserInfo reply reassigns it.
     */
    private FragmentManager manager;

    /**
     * Filled through setAccount and setYanZheng; mobile is overwritten by the getUserInfo reply.
     */
    public String Account = "";
    public String mobile = "";
    private String password= "";

    public AccountActivity accountContext;

    public int Yanzheng;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_bind_phone"));
        ll_back = findViewById(getId("ll_back"));
        xt_tv_title = findViewById(getId("xt_tv_title"));
        xt_tv_title.setText("绑定手机");

        // Back hides AccountActivity's frame layout instead of finishing this activity.
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭当前frameLayout界面
                AccountActivity.hideFrameLayout();
            }
        });

        // 管理fragment
        manager = getFragmentManager();
        // 开启事务
        transaction = manager.beginTransaction();

        LoginUserModel model = LoginUserModel.getInstance();
        // Without a token no request is made, so the container stays empty until setNumberPages is
        // called.
        if (model != null && !TextUtils.isEmpty(model.getToken())) {

            HashMap<String, String> map = new HashMap<>();
            map.put("token", model.getToken());
            HttpCom.POST(NetRequestURL.getUserInfo, mNetWorkCallback, map, "getUserInfo");
        }
    }

    public void setYanZheng(int yanzheng){
        this.Yanzheng = yanzheng;
    }

    public void setAccount(String account){
        this.Account = account;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Step 0 shows the first fragment, 1 the second and 2 the third; any other value commits an
     * empty transaction. add keeps earlier fragments stacked underneath, unlike the replace used
     * in the getUserInfo reply.
     */
    public void setNumberPages(int i) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            // The soft keyboard is hidden before the step changes, using the decor view's window
            // token.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }

        // This local transaction shadows the field, so every call starts and commits its own
        // transaction.
        FragmentTransaction transaction = manager.beginTransaction();
        switch (i) {
            case 0:
                transaction.add(getId("frameLayout_bind_phone"), new BindPhoneFirstFragment());
                break;
            case 1:
                transaction.add(getId("frameLayout_bind_phone"), new BindPhoneTwoFragment());
                break;
            case 2:
                transaction.add(getId("frameLayout_bind_phone"), new BindPhoneThreeFragment());
                break;
        }
        // 提交事务
        transaction.commit();

    }



    /**
     * 绑定手机与获取个人信息的回调函数
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {

        @Override
        public void onSuccess(String response, String tag) {

            LogUtils.i(TAG, tag + ":请求成功:" + response);

            if (tag.equals("bindPhone")) {
                try {

                    JSONObject object = new JSONObject(response);

                    // Code 1 shows a bind success toast; any other code shows the server's msg.
                    if (object.optInt("code") == 1) {
                        ToastUtil.show(BindPhoneActivity.this,"绑定成功");
                    } else {
                        String msg = object.optString("msg");
                        ToastUtil.show(BindPhoneActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            if (tag.equals("getUserInfo")) {
                try {

                    JSONObject object = new JSONObject(response);

                    if (object.optInt("code") == 1) {
                        // data.userInfo is read only from a success reply; a failure may carry
                        // none, and getMobile() keeps what it had.
                        JSONObject data = object.optJSONObject("data");
                        JSONObject userInfo = data.optJSONObject("userInfo");
                        // optString returns "" when mobile is absent, so a missing mobile is
                        // treated as unbound.
                        mobile = userInfo.optString("mobile");

                        // An empty mobile starts the flow at the first step; otherwise it starts
                        // at the second. replace clears whatever the container already held.
                        if (mobile.equals("")) {
                            manager = getFragmentManager();
                            transaction = manager.beginTransaction();

                            transaction.replace(getId("frameLayout_bind_phone"), new BindPhoneFirstFragment());
                            // The reply can arrive after the activity's state is saved, which a
                            // plain commit would reject.
                            transaction.commitAllowingStateLoss();
                        } else {

                            manager = getFragmentManager();
                            transaction = manager.beginTransaction();

                            transaction.replace(getId("frameLayout_bind_phone"), new BindPhoneTwoFragment());
                            transaction.commitAllowingStateLoss();

                        }

                        LogUtils.e(TAG, "个人信息获取成功");

                    } else {

                        // On failure the error is only logged and no fragment is shown.
                        String msg = object.optString("msg");
                        LogUtils.e(TAG, "个人信息获取失败" + msg);
                    }

                } catch (JSONException e) {
                    // A reply that cannot be parsed is logged, and the container is left
                    // unchanged.
                    LogUtils.e(TAG, "个人信息获取异常");
                    e.printStackTrace();
                }

            }


        }

        @Override
        public void onFailure(String response, String tag) {
            // Failures are only logged, with a different message for each tag.
            if (tag.equals("bindPhone")) {
                LogUtils.i(TAG, tag + "--->绑定手机异常:  " + response);
            }

            if (tag.equals("getUserInfo")) {
                LogUtils.i(TAG, tag + "--->获取个人信息异常:  " + response);
            }


        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            // Cancellation is logged without the tag or any change to the UI.
            LogUtils.i(TAG, "onCancelled:");
        }
    };

}
