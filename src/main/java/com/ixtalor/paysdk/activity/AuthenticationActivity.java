/*
 * Runs a real-name verification form that collects a name and an ID number and validates them
 * locally. It then posts them with the logged-in user's token. Text watchers keep the realName and
 * idCard fields in sync with the inputs. The submit listener and the response callback both read
 * those fields. A code 1 response swaps the input panel for a panel showing the verified values
 * and stores the ID number in the LoginUserModel singleton. Other codes keep the form visible and
 * report the server's message.
 */
package com.ixtalor.paysdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class AuthenticationActivity extends XTBaseActivity{
    private TextView tvBack
            ,tvNext,tvVerifiedRealName,tvVerifiedIdCard;

    private EditText etrRealName;
    private EditText etIdCard;
    /**
     * lldoAuth holds the input form and llisAuth the verified result; the code keeps exactly one
     * of them visible.
     */
    private LinearLayout lldoAuth;
    private LinearLayout llisAuth;

    public static final String TAG = "AuthenticationActivity";

    /**
     * Trimmed copies of the two inputs, shared between the watchers, the submit check and the
     * success callback.
     */
    private String realName;
    private String idCard;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_authentication"));

        etrRealName = findViewById(getId("xt_et_real_name"));
        etIdCard = findViewById(getId("xt_et_id_card"));
        tvNext = findViewById(getId("xt_tv_next"));
        tvBack = findViewById(getId("xt_authentication_back"));
        lldoAuth = findViewById(getId("xt_authentication_first"));
        llisAuth = findViewById(getId("xt_authentication_two"));
        tvVerifiedRealName = findViewById(getId("xt_tv_verified_real_name"));
        tvVerifiedIdCard = findViewById(getId("xt_tv_verified_id_card"));

        // These are seeded from the inputs' initial text so the fields are never null before the
        // user types.
        realName = etrRealName.getText().toString().trim();
        idCard   = etIdCard.getText().toString().trim();

        // Always opens on the form panel, whatever the stored session holds.
        lldoAuth.setVisibility(View.VISIBLE);
        llisAuth.setVisibility(View.GONE);

        /**
         * 输入框监听事件
         * */
        etrRealName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming on every edit means whitespace-only input counts as empty, e.g. "  "
                // becomes "" and fails the first check.
                realName = etrRealName.getText().toString().trim();
            }
        });

        etIdCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                idCard = etIdCard.getText().toString().trim();
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 finish();
            }
        });

        /**
         * 下一步，提交
         */
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order: empty name, legal name, empty ID, legal ID. The
                // first failure shows its own toast and stops, so only one message appears per
                // tap.
                if ("".equals(realName)) {
                    ToastUtil.show(AuthenticationActivity.this, "请输入真实姓名");
                    return;
                }

                if (!Utils.isLegalName(realName)) {
                    ToastUtil.show(AuthenticationActivity.this, "请输入正确真实姓名");
                    return;
                }

                if ("".equals(idCard)) {
                    ToastUtil.show(AuthenticationActivity.this, "请输入证件号码");
                    return;
                }

                if (!Utils.isLegalId(idCard)){
                    ToastUtil.show(AuthenticationActivity.this, "请输入正确的证件号码");
                    return;
                }

                // Without a session or token the tap returns silently, with no toast and no
                // request.
                LoginUserModel userModel = LoginUserModel.getInstance();
                if (userModel == null || TextUtils.isEmpty(userModel.getToken())) {
                    return;
                }

                Map<String, String> params = new HashMap<>();
                params.put("realname", realName);
                params.put("idcard", idCard);
                params.put("token", userModel.getToken());
                // The tag "verified" is what onSuccess matches; other tags are ignored there.
                HttpCom.POST(NetRequestURL.userVerified, mNetWorkCallback, params, "verified");
            }
        });
    }

    /**
     * 提交实名认证回调
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String response, String tag) {
            LogUtils.i(TAG, tag + ":请求成功:" + response);
            if (tag.equals("verified")) {
                try {
                    JSONObject result = new JSONObject(response);

                    int state = result.optInt("code");
                    if (state == 1) {
                        ToastUtil.show(AuthenticationActivity.this, "认证成功");
                        // These read the shared fields at response time, so they show whatever the
                        // inputs hold when the reply arrives.
                        tvVerifiedRealName.setText(realName);
                        tvVerifiedIdCard.setText(idCard);
                        // Stores the ID number on the session singleton so later readers of
                        // LoginUserModel see the verified value.
                        LoginUserModel.getInstance().setIdcard(idCard);

                        lldoAuth.setVisibility(View.GONE);
                        llisAuth.setVisibility(View.VISIBLE);
                    } else {
                        lldoAuth.setVisibility(View.VISIBLE);
                        llisAuth.setVisibility(View.GONE);

                        String msg = result.optString("msg");
                        // Code 1001 is handed to ResponseCodeUtil. Any other code shows the server
                        // message, e.g. msg "x" gives "认证失败:x".
                        if(state == 1001){
                            ResponseCodeUtil.getInstance().responseDealWith(AuthenticationActivity.this, state, msg);
                        }else {
                            ToastUtil.show(AuthenticationActivity.this, "认证失败:"+msg);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed; both panels keep their current
                    // visibility.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String ex, String tag) {
            // Network failures are only logged, with no toast, so the user sees no feedback on
            // this path.
            LogUtils.i(TAG, tag + "--->onFailure:  " + ex);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };
}
