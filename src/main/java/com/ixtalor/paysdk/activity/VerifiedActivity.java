/*
 * Shows the real-name verification screen. onCreate posts the login token to request user info.
 * The getUserInfo reply stores the ID card and real name, then puts VerifiedFirstFragment in
 * frameLayout_verified when the ID card is empty, otherwise VerifiedTwoFragment. The stored values
 * are exposed through public getters and setters. setNumberPages hides the keyboard and adds the
 * first or second fragment on request, and it needs manager, which onCreate sets.
 */
package com.ixtalor.paysdk.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.fragment.VerifiedFirstFragment;
import com.ixtalor.paysdk.fragment.VerifiedTwoFragment;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class VerifiedActivity extends XTBaseActivity {

    public static final String TAG = "VerifiedActivity";
    private LinearLayout ll_back;
    private TextView xt_tv_title;
    public AccountActivity accountContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_verified"));
        ll_back = findViewById(getId("ll_back"));
        xt_tv_title = findViewById(getId("xt_tv_title"));

        xt_tv_title.setText("实名认证");

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Back hides the host's frame layout instead of finishing this activity.
               AccountActivity.hideFrameLayout();
            }
        });

        // Sets manager here so that setNumberPages has one even before any reply arrives.
        manager = getFragmentManager();
        transaction = manager.beginTransaction();

        //加载用户个人信息
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        // Without a token no request is sent, so this class places no fragment.
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", loginUserModel.getToken());
            HttpCom.POST(NetRequestURL.getUserInfo, mNetWorkCallback, params, "getUserInfo");
        }

    }

    /**
     * Both start as empty strings and are overwritten from the getUserInfo reply. An empty idCard
     * is what selects the first fragment.
     */
    private String idCard = "";
    private String realName = "";

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            LogUtils.i(TAG, tag + ":请求成功:" + result);

            //如果获取个人信息成功
            if (tag.equals("getUserInfo")) {
                try {
                    JSONObject response = new JSONObject(result);


                        int code = response.optInt("code");

                        if (code == 1) {//表示获取数据成功
                            // Read only from a success reply, which carries data.userInfo.
                            // optString returns "" for a missing key, so idCard is never null.
                            JSONObject data = response.optJSONObject("data");
                            JSONObject userInfo = data.optJSONObject("userInfo");
                            idCard = userInfo.optString("idcard");
                            realName = userInfo.optString("realname");

                            manager = getFragmentManager();
                            transaction = manager.beginTransaction();
                            transaction.replace(getId("frameLayout_verified"), new VerifiedTwoFragment());
                            // commitAllowingStateLoss lets the commit go through even if the reply
                            // arrives after the activity's state was saved, where commit would
                            // throw.
                            transaction.commitAllowingStateLoss();

                            // An empty ID card selects VerifiedFirstFragment; any other value
                            // selects VerifiedTwoFragment. Either one replaces what the container
                            // shows.
                            if (idCard.equals("")) {
                                manager = getFragmentManager();
                                transaction = manager.beginTransaction();
                                transaction.replace(getId("frameLayout_verified"), new VerifiedFirstFragment());
                                transaction.commitAllowingStateLoss();
                            } else {
                                manager = getFragmentManager();
                                transaction = manager.beginTransaction();
                                transaction.replace(getId("frameLayout_verified"), new VerifiedTwoFragment());
                                transaction.commitAllowingStateLoss();
                            }

                            LogUtils.e(TAG, "个人信息获取成功");

                        } else {
                            String msg = response.optString("msg");
                            LogUtils.e(TAG, "个人信息获取失败" + msg);
                        }


                } catch (JSONException e) {
                    LogUtils.e(TAG, "个人信息获取异常");
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onFailure(String err, String tag) {
            // Failures are only logged, and no fragment is placed.
            if (tag.equals("getUserInfo")) {
                LogUtils.i(TAG, tag + "--->获取个人信息异常:  " + err);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };

    private FragmentManager manager;
    private FragmentTransaction transaction;

    /**
     * Takes 0 for the first fragment or 1 for the second; any other value commits an empty
     * transaction. The keyboard is hidden first. The fragment is added rather than replaced, so
     * earlier fragments stay in the container beneath it.
     */
    public void setNumberPages(int numberPages) {
        //隐藏软键盘
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }

        // This local transaction shadows the field, so the field keeps its last value.
        FragmentTransaction transaction = manager.beginTransaction();

        switch (numberPages) {
            case 0:
                transaction.add(getId("frameLayout_verified"), new VerifiedFirstFragment());
                break;
            case 1:
                transaction.add(getId("frameLayout_verified"), new VerifiedTwoFragment());
                break;
        }

        transaction.commit();
    }
}
