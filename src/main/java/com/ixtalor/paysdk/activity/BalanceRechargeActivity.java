/*
 * Runs the balance recharge screen. It shows the balance passed in the "money" extra, lets the
 * user pick a fixed amount (200, 300, 500, 1000, 2000) or type a custom one, and lets them choose
 * WeChat or Alipay. Whatever text tvAmount shows is the amount sent. On pay, payCallback is first
 * handed to XTApiFactory's patchOrder, then the token, payType and amount are posted to
 * rechargeParking. A code 1 reply opens XTPayActivity with request code 202. payCallback refreshes
 * the wallet through the static WalletActivity stored by setContext, so setContext must be called
 * before a success callback arrives.
 */
package com.ixtalor.paysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.open.PayCallback;
import com.ixtalor.open.XTApiFactory;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.bean.pay.PayInfo;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 余额充值界面
 */
public class BalanceRechargeActivity extends XTBaseActivity {

    private static String TAG = BalanceRechargeActivity.class.getSimpleName();
    /**
     * 支付宝支付
     */
    private static String PAY_TYPE_ALIPAY = "alipay";
    /**
     * 微信支付
     */
    private static String PAY_TYPE_WXPAY = "wxpay";

    private LinearLayout ll_back;
    private TextView tvCurrentBalance;
    private TextView tvPay200;
    private TextView tvPay300;
    private TextView tvPay500;
    private TextView tvPay1000;
    private TextView tvPay2000;
    private TextView tvPayCustomize;
    private LinearLayout xtLayoutInput;
    private EditText etAmount;
    private RelativeLayout xtLayoutWxPay;
    private CheckBox xtCbWx;
    private RelativeLayout xtLayoutZfbPay;
    private CheckBox xtCbZfb;
    /**
     * Every amount path writes this view, and pay sends its text unchanged, so its format (for
     * example "200.00" or "150.0") reaches the server as is.
     */
    private TextView tvAmount;
    private TextView tvPay;
    /**
     * 支付方式，默认值：微信支付
     */
    private String payType;

    /**
     * This field is static, so it is shared by all instances and set only through setContext;
     * payCallback calls initData on it when a payment succeeds.
     */
    private static WalletActivity walletActivity;

    public BalanceRechargeActivity() {
        // WeChat is the default, which matches xtCbWx being checked in initView.
        payType = PAY_TYPE_WXPAY;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_balance_recharge"));
        // initView must run before initListener, because the listeners are attached to the views
        // that initView finds.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        ll_back = findViewById(getId("ll_back"));
        tvCurrentBalance = findViewById(getId("xt_tv_current_balance"));
        tvPay200 = findViewById(getId("xt_text_pay_200"));
        tvPay300 = findViewById(getId("xt_text_pay_300"));
        tvPay500 = findViewById(getId("xt_text_pay_500"));
        tvPay1000 = findViewById(getId("xt_text_pay_1000"));
        tvPay2000 = findViewById(getId("xt_text_pay_2000"));
        tvPayCustomize = findViewById(getId("xt_text_pay_customize"));
        xtLayoutInput = findViewById(getId("xt_layout_input"));
        etAmount = findViewById(getId("xt_et_amount"));
        xtLayoutWxPay = findViewById(getId("xt_layout_wx_pay"));
        xtCbWx = findViewById(getId("xt_cb_wx"));
        xtLayoutZfbPay = findViewById(getId("xt_layout_zfb_pay"));
        xtCbZfb = findViewById(getId("xt_cb_zfb"));
        tvAmount = findViewById(getId("xt_tv_amount"));
        tvPay = findViewById(getId("xt_tv_pay"));

        // These defaults are set before any listener is attached, so no listener fires here;
        // pressing pay at once sends "1000.00" with wxpay.
        xtCbWx.setChecked(true);
        tvPay1000.setSelected(true);
        tvAmount.setText("1000.00");
    }

    private void initListener() {
        //支付
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String amountText = tvAmount.getText().toString();
                // tvAmount shows exactly "0.00" only when the custom button is chosen while the
                // input is empty.
                if (amountText.equals("0.00")) {
                    ToastUtil.show(BalanceRechargeActivity.this, "请选择充值金额");
                    return;
                }

                // The callback is registered before the request is sent, and also before pay
                // checks the login.
                XTApiFactory.getInstance().patchOrder(payCallback);

                pay(amountText);
            }
        });

        //金额输入框监听
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each pass removes one leading zero. Changing the editable calls afterTextChanged
                // again, so "005" becomes "05" and then "5".
                if (editable.toString().length() >= 1 && editable.toString().startsWith("0")) {
                    editable.replace(0, 1, "");
                }
                // Double concatenation formats the amount: "150" is shown as "150.0", and empty
                // input as "0.0".
                if (editable.toString().trim().isEmpty()) {
                    tvAmount.setText(Double.parseDouble("0") + "");
                } else {
                    tvAmount.setText(Double.parseDouble(editable.toString()) + "");
                }
            }
        });

        tvPay200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order matters. Clearing etAmount fires the watcher, which writes "0.0" into
                // tvAmount, so the fixed amount must be set after it. The same holds for the other
                // fixed buttons.
                setTextSelect(tvPay200);
                xtLayoutInput.setVisibility(View.GONE);
                etAmount.setText("");
                tvAmount.setText("200.00");
            }
        });

        tvPay300.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTextSelect(tvPay300);
                xtLayoutInput.setVisibility(View.GONE);
                etAmount.setText("");
                tvAmount.setText("300.00");
            }
        });

        tvPay500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTextSelect(tvPay500);
                xtLayoutInput.setVisibility(View.GONE);
                etAmount.setText("");
                tvAmount.setText("500.00");
            }
        });

        tvPay1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTextSelect(tvPay1000);
                xtLayoutInput.setVisibility(View.GONE);
                etAmount.setText("");
                tvAmount.setText("1000.00");
            }
        });

        tvPay2000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTextSelect(tvPay2000);
                xtLayoutInput.setVisibility(View.GONE);
                etAmount.setText("");
                tvAmount.setText("2000.00");
            }
        });

        tvPayCustomize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTextSelect(tvPayCustomize);
                xtLayoutInput.setVisibility(View.VISIBLE);
                // The text already typed is reused with ".00" appended, so "150" shows "150.00".
                // With no text it shows "0.00", which blocks pay until a value is typed.
                String s = etAmount.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    tvAmount.setText("0.00");
                } else {
                    tvAmount.setText(s + ".00");
                }
            }
        });

        //微信支付点击
        xtLayoutWxPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking xtCbWx also fires its own listener, which repeats this work. Unchecking
                // xtCbZfb fires that box's listener with false, which does nothing.
                xtCbWx.setChecked(true);
                xtCbZfb.setChecked(false);
                payType = PAY_TYPE_WXPAY;
            }
        });

        //支付宝支付点击
        xtLayoutZfbPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xtCbZfb.setChecked(true);
                xtCbWx.setChecked(false);
                payType = PAY_TYPE_ALIPAY;
            }
        });

        //微信支付复选框
        xtCbWx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only a check acts. Tapping the checked box off leaves neither box checked and
                // keeps the previous payType.
                if (b) {
                    xtCbZfb.setChecked(false);
                    payType = PAY_TYPE_WXPAY;
                }
            }
        });

        //支付宝支付复选框
        xtCbZfb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    xtCbWx.setChecked(false);
                    payType = PAY_TYPE_ALIPAY;
                }
            }
        });

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back hides WalletActivity's frame layout instead of finishing this activity.
                WalletActivity.hideFrameLayout();
            }
        });
    }

    private void initData() {
        String money = getIntent().getStringExtra("money");
        tvCurrentBalance.setText(money);
    }

    //获取引用
    public static void setContext(WalletActivity activity) {
        // Stores the reference that payCallback uses to reload wallet data after a successful
        // payment.
        walletActivity = activity;
    }


    /**
     * 设置金额按钮选中状态
     *
     * @param view 选中的金额按钮
     */
    private void setTextSelect(TextView view) {
        // All six buttons are cleared first, so exactly one amount button ends up highlighted.
        tvPay200.setSelected(false);
        tvPay300.setSelected(false);
        tvPay500.setSelected(false);
        tvPay1000.setSelected(false);
        tvPay2000.setSelected(false);
        tvPayCustomize.setSelected(false);

        view.setSelected(true);
    }

    /**
     * 支付,调起支付接口
     */
    private void pay(String amountText) {
        LoginUserModel model = LoginUserModel.getInstance();
        // Without a logged-in token, a toast is shown and no request is sent, although patchOrder
        // has already been called by the click handler.
        if (model == null || TextUtils.isEmpty(model.getToken())) {
            ToastUtil.show(this, "请先登录");
            return;
        }

        Map<String, String> map = new HashMap<>();
        // The form fields are the token, paycode ("wxpay" or "alipay" from payType) and the amount
        // text exactly as displayed.
        map.put("token", model.getToken());
        map.put("paycode", payType);
        map.put("amount", amountText);
        // The "rechargeParking" tag is what onSuccess matches to pick this reply.
        HttpCom.POST(NetRequestURL.rechargeParking, mNetRechargeCallback, map, "rechargeParking");
    }

    /**
     * 网络回调业务处理
     */
    NetWorkCallback mNetRechargeCallback = new NetWorkCallback() {

        @Override
        public void onSuccess(String response, String tag) {

            LogUtils.i(TAG, tag + ":请求成功:" + response);

            if (tag.equals("rechargeParking")) {

                try {
                    JSONObject object = new JSONObject(response);

                    int code = object.optInt("code");

                    // Only code 1 opens payment; any other code shows the server's msg as a toast.
                    if (code == 1) {

                        // The reply's data.paycode and data.from become the name and result of one
                        // PayInfo. That single-item ArrayList is passed as a Serializable extra.
                        JSONObject dataObject = object.optJSONObject("data");
                        String paycode = dataObject.optString("paycode");
                        String from = dataObject.optString("from");

                        List<PayInfo> payUrlList = new ArrayList<>();
                        PayInfo payInfo = new PayInfo();
                        payInfo.setName(paycode);
                        payInfo.setResult(from);
                        payUrlList.add(payInfo);
                        Intent intent = new Intent(BalanceRechargeActivity.this, XTPayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("payUrlList", (Serializable) payUrlList);
                        intent.putExtras(bundle);
                        // Request code 202 is the one onActivityResult matches.
                        startActivityForResult(intent, 202);
                    } else {

                        ToastUtil.show(BalanceRechargeActivity.this, object.optString("msg"));
                    }

                } catch (JSONException e) {
                    // A malformed reply is only printed, and the user sees no message.
                    e.printStackTrace();
                }

            }

        }

        @Override
        public void onFailure(String response, String tag) {

            // Network failures and cancellations are only logged; no toast is shown.
            LogUtils.i(TAG, tag + "--->onFailure:  " + response);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {

            LogUtils.i(TAG, "onCancelled:");
        }
    };

    /**
     * 回调函数
     * 1：成功返回 0失败
     */
    private PayCallback payCallback = new PayCallback() {
        @Override
        public void callback(String callback) {
            // An empty callback value is logged and otherwise ignored.
            if (TextUtils.isEmpty(callback)) {
                Log.w(TAG, callback);
                return;
            }
            // "1" means success: the frame layout is hidden and the wallet data is reloaded. Any
            // other non-empty value shows a failure toast.
            if (callback.equals("1")) {
                WalletActivity.hideFrameLayout();
                walletActivity.initData();
                ToastUtil.show(BalanceRechargeActivity.this, "支付成功");
            } else {
                ToastUtil.show(BalanceRechargeActivity.this, "支付失败");
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 202 request that returns 666 with pay_result "1" finishes this screen; every
        // other result leaves it open.
        if (requestCode == 202) {
            if (resultCode == 666) {
                String payResult = data.getStringExtra("pay_result");
                if (payResult.equals("1")) {

                    finish();
                }
            }
        }
    }
}
