/*
 * Edits the nickname of an existing sub-account, reusing the add-nickname layout with a different
 * title. onCreate binds the views and wires the listeners, then initData reads the SubAccountBean
 * from the launching Intent and pre-fills the field. The confirm button runs updateSmall, which
 * checks the text and the login token, then posts the nickname together with the sub-account id;
 * mNetWorkCallback handles the reply. Cancel, back and a successful reply close the host panel via
 * TrumpetManageActivity.hideFrameLayout and reload its list through the static reference set by
 * setContext.
 */
package com.ixtalor.paysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.SubAccountBean;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.DeviceInfoUtils;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * @ClassName SmallUpdateActivity
 * @Description:修改小号
 */

public class SmallUpdateActivity extends XTBaseActivity {
    private static final String TAG = "SmallUpdateActivity";

    private LinearLayout ll_back;
    private TextView tvTitle;
    private EditText editText;//输入框
    private TextView tvLength;
    private TextView tvCancel;//取消
    private TextView tvDetermine;//确定

    /**
     * Shared across instances and filled by setContext. The close and success paths call initData
     * on it, so it must be set before they run.
     */
    private static TrumpetManageActivity trumpetManageActivity;
    /**
     * Set only in initData from the Intent extra, and null when that extra is absent.
     */
    private SubAccountBean subAccountBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_small_add"));
        initView();
        initListener();
        // initData runs after initListener, so filling the field fires the TextWatcher and the
        // counter starts at the nickname's length. For example, "player01" shows "8/12".
        initData();

    }

    private void initView() {
        ll_back = findViewById(getId("ll_back"));
        tvTitle = findViewById(getId("xt_tv_title"));
        editText = findViewById(getId("xt_et_small"));
        tvLength = findViewById(getId("xt_tv_length"));
        tvCancel = findViewById(getId("xt_tv_cancel"));
        tvDetermine = findViewById(getId("xt_tv_determine"));
        setEditTextInhibitInputSpace(editText);

        // The layout is shared with the add screen, so this title text is what tells the two
        // screens apart.
        tvTitle.setText("修改小号");
    }

    private void initListener() {
        tvDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateSmall();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the trimmed length over the fixed cap of 12, the same upper bound that
                // updateSmall enforces.
                String str = editable.toString().trim();
                tvLength.setText(str.length() + "/12");
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards the edit but still reloads the host list, as the back button
                // does.
                TrumpetManageActivity.hideFrameLayout();
                trumpetManageActivity.initData();
            }
        });

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrumpetManageActivity.hideFrameLayout();
                trumpetManageActivity.initData();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // updateSmall reads subAccountBean.getId(), so this screen must be started with the
        // "subAccountBean" extra.
        subAccountBean = (SubAccountBean) intent.getSerializableExtra("subAccountBean");
        if (subAccountBean != null) {
            editText.setText(subAccountBean.getNickname());
        }
    }

    /**
     * 修改小号
     */
    private void updateSmall() {
        String mInputContent = editText.getText().toString().trim();
        // Requires 3 to 12 characters after trimming. A nickname left unchanged is still sent if
        // its length fits.
        if (TextUtils.isEmpty(mInputContent) || mInputContent.length() < 3 || mInputContent.length() > 12) {
            ToastUtil.show(this, "小号昵称格式不符");
            return;
        }
        LoginUserModel instance = LoginUserModel.getInstance();//做空处理
        // An absent user model or an empty token ends here with a login prompt, before any request
        // is built.
        if (instance == null || TextUtils.isEmpty(instance.getToken())) {
            ToastUtil.show(this, "请先登录");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", instance.getToken());
        map.put("nickname", mInputContent);
        // The numeric id becomes text by string concatenation, so id 42 is sent as "42" alongside
        // the new nickname.
        map.put("id", subAccountBean.getId() + "");
        map.put("mac", DeviceInfoUtils.getMacDefault(this));
        // "userPlayCrt" is the flag that onSuccess matches. Its case differs from the add screen's
        // flag.
        HttpCom.POST(NetRequestURL.userPlayCrt, mNetWorkCallback, map, "userPlayCrt");
    }


    /**
     * 网络请求回调
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String results, String flag) {
            LogUtils.i(TAG, flag + ":请求成功:" + results);
            if (flag.equals("userPlayCrt")) {
                try {
                    JSONObject jsonObject = new JSONObject(results);
                    // Code 1 means success. Otherwise, including a missing code (optInt reads it
                    // as 0), the server's msg is shown and the screen stays open for another try.
                    if (jsonObject.optInt("code") == 1) {
                        ToastUtil.show(SmallUpdateActivity.this, "修改成功");
                        TrumpetManageActivity.hideFrameLayout();
                        trumpetManageActivity.initData();
                    } else {
                        ToastUtil.show(SmallUpdateActivity.this, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "UserPlayRegister 数据解析异常");
                }
            }

        }

        @Override
        public void onFailure(String results, String flag) {
            LogUtils.i(TAG, flag + "--->onFailure:  " + results);
            // Every failed request, whatever its flag, gets this retry prompt.
            ToastUtil.show(SmallUpdateActivity.this, "修改失败，请稍后重试");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String flag) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };

    /**
     * 把自己的context传递过来。
     *
     * @param context
     */
    public static void setContext(TrumpetManageActivity context) {
        trumpetManageActivity = context;
    }

    /**
     * 禁止EditText输入空格
     *
     * @param editText
     */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // An inserted single space is dropped by returning empty. Returning null accepts
                // the input as typed, and LengthFilter(12) then caps the total length.
                if (source.equals(" "))
                    return "";
                return null;
            }
        };
        editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(12)});
    }
}
