/*
 * Shows the order held by XTPayModel and creates a pre-payment "spend" order on the server, which
 * returns the order number and the payment methods to list. The user combines third-party methods
 * (has_choose 0), toggled in place, with voucher methods (has_choose 1), whose vouchers are picked
 * in XTChooseVoucherActivity. The two selections live in mapVoucherforthird and
 * mapVoucherforcoupon and are merged into mapVoucher after every change, and the pay button
 * submits that merged map. When a voucher method is chosen, user info is fetched first, and a
 * security password is collected before payProcess sends the payment. Each server call is routed
 * by its tag through one NetWorkCallback, and the result is reported through XTPayModel's callback
 * as "1" or "0".
 */
package com.ixtalor.paysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtalor.open.OrderInfo;
import com.ixtalor.paysdk.adapter.PayTypeListAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.PayTypeBean;
import com.ixtalor.paysdk.bean.VoucherBean;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.bean.pay.PayInfo;
import com.ixtalor.paysdk.bean.pay.XTPayModel;
import com.ixtalor.paysdk.callback.InputPasswordCallback;
import com.ixtalor.paysdk.dialog.ConfirmDialog;
import com.ixtalor.paysdk.dialog.InputPasswordDialog;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ProgressUtils;
import com.ixtalor.paysdk.utils.ResponseCodeUtil;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 支付方式界面
 */
public class XTChoosePayActivityOrder extends XTBaseActivity implements Serializable {

    private static String TAG = XTChoosePayActivityOrder.class.getSimpleName();

    private Context mContext;

    /**
     * Request codes for the voucher picker and the payment page; onActivityResult matches these to
     * tell the two results apart.
     */
    private static int START_ACTIVITY_CODE = 100;
    private static int START_PAY_ACTIVITY_CODE = 200;
    /**
     * Stays empty until analyzeCreateOrder stores the server's order number; the voucher picker
     * and payProcess both send it, so they only make sense after order creation succeeded.
     */
    private String orderNumber = "";

    //关闭当前页
    private TextView tvBack;
    //订单号
    private TextView tvOrderId;
    //商品名称
    private TextView tvCommodityId;
    //价钱
    private TextView tvPrice;
    //游戏名称
    private TextView tvGameName;
    //支付方式列表
    private ListView payTypeListView;
    //立即支付
    private TextView tvPay;

    /**
     * 数据
     */

    private OrderInfo orderInfo;
    //支付的钱
    private double payPrice;
    //支付方式列表适配器
    private PayTypeListAdapter payTypeAdapter;
    /**
     * Filled by analyzeCreateOrder and handed to the adapter, so list positions equal row
     * positions; onItemClick and onActivityResult both index it by that position. Stays null when
     * the server returns no payment methods.
     */
    private List<PayTypeBean> payTypeBeans;
    //所有选中的支付方式（第三方支付与抵用券）
    private ConcurrentHashMap<PayTypeBean, List<VoucherBean>> mapVoucher = new ConcurrentHashMap<>();
    /**
     * Selected third-party methods (has_choose 0), each mapped to an empty voucher list; at most
     * one per pay_type is let in by the item click handler.
     */
    private ConcurrentHashMap<PayTypeBean, List<VoucherBean>> mapVoucherforthird = new ConcurrentHashMap<>();
    /**
     * Selected voucher methods (has_choose 1), each mapped to the non-empty voucher list returned
     * by the picker; mapVoucher is rebuilt as the union of this map and the third-party one.
     */
    private ConcurrentHashMap<PayTypeBean, List<VoucherBean>> mapVoucherforcoupon = new ConcurrentHashMap<>();
    /**
     * Cached login values; set in initData, refreshed in payProcess, and read unchanged by
     * getUserInfo.
     */
    private String token = "";
    private String uid = "";
    //加载框
    private ProgressUtils progressUtils;
    //上次点击支付的时间，用于防止快速重复点击
    private long lastClickTime = 0;
    //弹框提示绑定，安全密码
    private ConfirmDialog confirmDialog;
    /**
     * Kept as a field so its own callback can dismiss it once an acceptable password was entered.
     */
    private InputPasswordDialog inputPasswordDialog;

    /**
     * The layout must be set before initView looks up views, and initView loads orderInfo, which
     * createOrder reads during initData, so these calls must stay in this order.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_choose_pay_order"));
        mContext = this;
        progressUtils = new ProgressUtils(this);
        initView();
        initListener();
        initData();
    }

    /**
     * Fills the header from the XTPayModel order; payPrice starts at the full product price, e.g.
     * a price of 6.0 shows "￥6.0去支付" until vouchers lower it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        tvBack = findViewById(getId("xt_order_tv_back"));
        tvOrderId = findViewById(getId("xt_order_tv_order_id"));
        tvCommodityId = findViewById(getId("xt_order_tv_commodity_id"));
        tvPrice = findViewById(getId("xt_order_tv_price"));
        tvGameName = findViewById(getId("xt_order_tv_game_name"));
        payTypeListView = findViewById(getId("xt_order_list_view"));
        tvPay = findViewById(getId("xt_order_tv_pay"));
        orderInfo = XTPayModel.Instance().order();
        payPrice = orderInfo.getProductPrice();
        tvCommodityId.setText(orderInfo.getProductName());
        tvPrice.setText("￥" + orderInfo.getProductPrice());
        tvGameName.setText(orderInfo.getGameName());
        tvPay.setText("￥" + payPrice + "去支付");
    }

    private void initListener() {

        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks within 1000 ms of the last accepted click are ignored; lastClickTime is
                // only updated for accepted clicks.
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    lastClickTime = System.currentTimeMillis();
                    if (mapVoucher != null && mapVoucher.size() > 0) {
                        // checkPayType shows its own toast when two selected methods share a
                        // pay_type, and in that case nothing is submitted below.
                        boolean flag = checkPayType(mapVoucher);
                        // If money is still owed but no has_choose 0 method is selected, vouchers
                        // alone cannot pay. Example: price 6, vouchers worth 2 leave payPrice 4;
                        // with only the voucher method selected, checkPrice is false and this
                        // toast appears.
                        if (payPrice > 0 && !checkPrice(mapVoucher)) {
                            //判断总价是否支付完成
                            ToastUtil.show(mContext, "抵用券金额不足,请选择第三方支付");
                            return;
                        }
                        if (flag) {
                            //是否输入安全码
                            if (securityCode(mapVoucher)) {
                                getUserInfo();
                            } else {
                                payProcess(mapVoucher);
                            }
                        }
                    } else {
                        ToastUtil.show(mContext, "请选择至少一种支付方式");
                    }
                }

            }
        });

        payTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag is cast to the adapter's holder so the checkbox of the tapped row
                // can be set directly.
                PayTypeListAdapter.PayTypeListHolder holder = (PayTypeListAdapter.PayTypeListHolder) view.getTag();
                PayTypeBean payTypeBean = payTypeBeans.get(position);
                // has_choose is parsed as an int: 1 opens the voucher picker, 0 toggles a
                // third-party method, and any other value is ignored here; a non-numeric value
                // throws NumberFormatException.
                int hasChoose = Integer.parseInt(payTypeBean.getHas_choose());
                if (hasChoose == 1) {
                    // The vouchers already chosen for this method, or null if none, are sent along
                    // with the row position, which the picker returns so onActivityResult can find
                    // the bean again.
                    List<VoucherBean> voucherBeans = mapVoucherforcoupon.get(payTypeBean);
                    startActivityForResult(new Intent(XTChoosePayActivityOrder.this, XTChooseVoucherActivity.class)
                                    .putExtra("position", position)
                                    .putExtra("orderNumber", orderNumber)
                                    .putExtra("payTypeBean", payTypeBean)
                                    .putExtra("max_choose_num", payTypeBean.getMax_choose_num())
                                    .putExtra("voucherBeans", (Serializable) voucherBeans)
                                    .putExtra("sub_type", payTypeBean.getPay_code()),
                            START_ACTIVITY_CODE);
                } else if (hasChoose == 0) {
                    // Third-party methods only apply while money remains; once vouchers cover the
                    // price the row is unchecked and its checkbox disabled instead.
                    if (payPrice > 0) {
                        // With no third-party method selected yet the row simply toggles; when
                        // checked, its pay_amount is set to the whole remaining payPrice, e.g.
                        // "4.0".
                        if (mapVoucherforthird.size() == 0) {
                            if (holder.cbPayTypeCheckBox.isChecked()) {
                                holder.cbPayTypeCheckBox.setChecked(false);
                                mapVoucherforthird.remove(payTypeBean);
                            } else {
                                holder.cbPayTypeCheckBox.setChecked(true);
                                payTypeBean.setPay_amount(payPrice + "");
                                mapVoucherforthird.put(payTypeBean, new ArrayList<VoucherBean>());
                            }
                        } else {
                            // The row is toggled once: by the selected entry of its own type if
                            // there is one (the row itself when checked), else after the loop.
                            boolean sameType = false;
                            for (PayTypeBean ptb : mapVoucherforthird.keySet()) {
                                String type = ptb.getPay_type();
                                if (payTypeBean.getPay_type().equals(type)) {
                                    sameType = true;
                                    if (holder.cbPayTypeCheckBox.isChecked()) {
                                        holder.cbPayTypeCheckBox.setChecked(false);
                                        mapVoucherforthird.remove(payTypeBean);
                                    } else {
                                        // Another method of the same pay_type is already selected,
                                        // so this row stays unchecked and is not added to the map.
                                        holder.cbPayTypeCheckBox.setChecked(false);
                                        ToastUtil.show(XTChoosePayActivityOrder.this, "请先取消同类型的支付方式");
                                    }
                                    break;
                                }
                            }
                            // No selected method shares this row's pay_type, so it toggles exactly
                            // as in the empty-map case above.
                            if (!sameType) {
                                if (holder.cbPayTypeCheckBox.isChecked()) {
                                    holder.cbPayTypeCheckBox.setChecked(false);
                                    mapVoucherforthird.remove(payTypeBean);
                                } else {
                                    holder.cbPayTypeCheckBox.setChecked(true);
                                    payTypeBean.setPay_amount(payPrice + "");
                                    mapVoucherforthird.put(payTypeBean, new ArrayList<VoucherBean>());
                                }
                            }
                        }
                    } else {
                        holder.cbPayTypeCheckBox.setChecked(false);
                        holder.cbPayTypeCheckBox.setEnabled(false);
                    }
                    // mapVoucher is rebuilt from both selection maps after every toggle, so the
                    // pay button always sees the current combination of third-party and voucher
                    // methods.
                    mapVoucher.clear();
                    mapVoucher.putAll(mapVoucherforthird);
                    mapVoucher.putAll(mapVoucherforcoupon);
                }
            }
        });

        // Leaving via the back label closes the page and reports failure "0" to the payer.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                failCallback();
            }
        });

    }

    /**
     * Without both a token and a uid only a toast is shown and no order is created, so the list
     * stays empty and payment is not possible.
     */
    private void initData() {
        token = LoginUserModel.getInstance().getToken();
        uid = LoginSubUserModel.getInstance().getUid();
        if (token == null || uid == null || TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            ToastUtil.show(this, "用户未登录");
            return;
        }
        createOrder(uid, token);
    }


    /**
     * 支付流程
     * 支付方式：对应pay_code
     * 需要验证支付密码的，传递支付密码字段
     */
    private void payProcess(Map<PayTypeBean, List<VoucherBean>> map) {

        // Login values are read again on every submission rather than trusting the cached fields.
        LoginUserModel mUserModel = LoginUserModel.getInstance();
        token = mUserModel.getToken();
        uid = LoginSubUserModel.getInstance().getUid();
        if (token == null || uid == null || TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            ToastUtil.show(this, "用户未登录");
            return;
        }

        // An empty selection is only logged; the pay button already rejects it with a toast before
        // reaching this point.
        if (map == null || map.size() <= 0) {
            LogUtils.i(TAG, "请选择支付方式");
            return;
        }

        // ordernumber comes from the earlier createOrder response; order_type "spend" is fixed for
        // this page.
        Map<String, String> params = new HashMap<>();
        params.put("ordernumber", orderNumber);
        params.put("token", mUserModel.getToken());
        params.put("order_type", "spend");
        List<Map<String, String>> payList = new ArrayList<>();
        for (PayTypeBean payTypeBean : map.keySet()) {
            // pay_password is a single top-level parameter filled from any has_choose 1 bean; the
            // password dialog gives all such beans the same value, so which bean supplies it does
            // not change the result.
            if (Integer.parseInt(payTypeBean.getHas_choose()) == 1) {
                params.put("pay_password", payTypeBean.getSecondaryPwd());
            }

            List<VoucherBean> voucherBeans = map.get(payTypeBean);

            // Voucher ids are joined with commas, e.g. ids 12 and 15 give "12,15"; third-party
            // methods have empty lists and send an empty string.
            String pay_extend_id = "";
            if (voucherBeans != null && voucherBeans.size() > 0) {
                for (int i = 0; i < voucherBeans.size(); i++) {
                    if (i == 0) {
                        pay_extend_id = voucherBeans.get(i).getId() + "";
                    } else {
                        pay_extend_id = pay_extend_id + "," + voucherBeans.get(i).getId();
                    }
                }
            }
            Map<String, String> subParams = new HashMap<>();
            subParams.put("pay_code", payTypeBean.getPay_code());
            // For third-party methods this is the remaining payPrice, set when the row was checked
            // and updated in onActivityResult whenever vouchers change.
            subParams.put("pay_amount", payTypeBean.getPay_amount() + "");
            subParams.put("pay_extend_id", pay_extend_id);
            payList.add(subParams);
        }
        // The per-method entries are sent as one JSON array string, e.g.
        // [{"pay_code":"...","pay_amount":"4.0","pay_extend_id":""}].
        params.put("payList", new Gson().toJson(payList));
        // The "PayOrder" tag routes the response to analyzePayOrder; the progress dialog shown
        // next is closed in both the success and failure branches for that tag.
        HttpCom.POST(NetRequestURL.payOrder, mNetWorkCallback, params, "PayOrder");
        if (progressUtils != null) {
            progressUtils.showProgressDialog();
        }
    }

    /**
     * 是否需要安全密码
     */
    private boolean securityCode(Map<PayTypeBean, List<VoucherBean>> map) {
        // Returns true as soon as one selected bean has has_choose above 0, i.e. a voucher method
        // is part of the payment; an empty map gives false.
        for (PayTypeBean payTypeBean : map.keySet()) {
            int hasChoose = Integer.parseInt(payTypeBean.getHas_choose());
            if (hasChoose > 0)
                return true;
        }
        return false;
    }


    /**
     * 判断是否选了多个同一类型的支付方式
     */
    private boolean checkPayType(Map<PayTypeBean, List<VoucherBean>> map) {
        // Collects each pay_type once; the second occurrence of a type shows a toast and returns
        // false, otherwise all types are distinct and it returns true.
        List<String> list = new ArrayList<>();
        for (PayTypeBean payTypeBean : map.keySet()) {
            String pay_type = payTypeBean.getPay_type();
            if (!list.contains(pay_type)) {
                list.add(pay_type);
            } else {
                ToastUtil.show(mContext, "同一类型支付方式只能选一种");
                return false;
            }
        }
        return true;
    }

    /**
     * 提交订单之前判断是否还有三方支付选择
     */
    private boolean checkPrice(Map<PayTypeBean, List<VoucherBean>> map) {

        // True when at least one has_choose 0 (third-party) method is selected, meaning something
        // besides vouchers covers the rest of the price.
        for (PayTypeBean payTypeBean : map.keySet()) {

            int hasChoose = Integer.parseInt(payTypeBean.getHas_choose());
            if (hasChoose == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 提示框，确认后跳转到菜单页
     */
    private void showConfirmDialog(String content) {
        // Cancel only dismisses the dialog; confirm opens MenuActivity in a new task and finishes
        // this page, so the payment is not submitted on that path.
        confirmDialog = new ConfirmDialog
                .Builder()
                .setContent(content)
                .setTtile("提示")
                .setOnCancleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmDialog != null) confirmDialog.dismiss();
                    }
                })
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, MenuActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        finish();
                        if (confirmDialog != null) confirmDialog.dismiss();
                    }
                })
                .show(mContext, getFragmentManager());
    }

    /**
     * 安全密码Dialog
     */
    private void showInputSecondaryPwd() {
        // Input must be non-empty and at least 6 characters. It is copied to every voucher-type
        // bean in mapVoucher, where payProcess picks it up as pay_password. The dialog is
        // dismissed only after acceptable input; otherwise it stays open with a format toast.
        inputPasswordDialog = new InputPasswordDialog
                .Builder()
                .setInputPasswordCallback(new InputPasswordCallback() {
                    @Override
                    public void inptuPassword(String pwd) {
                        if (!TextUtils.isEmpty(pwd) && pwd.length() >= 6) {
                            for (PayTypeBean payTypeBean : mapVoucher.keySet()) {
                                int hasChoose = Integer.parseInt(payTypeBean.getHas_choose());
                                if (hasChoose > 0) {
                                    payTypeBean.setSecondaryPwd(pwd);
                                }
                            }
                            payProcess(mapVoucher);
                            if (inputPasswordDialog != null) inputPasswordDialog.dismiss();
                        } else {
                            ToastUtil.show(mContext, "安全密码格式错误");
                        }
                    }
                })
                .show(mContext, getFragmentManager());
    }

    /**
     * Only used to decide which prompt comes before payment. The result arrives in
     * analyzeUserInfo.
     */
    private void getUserInfo() {
        // Uses the token and uid cached by initData or the last payProcess call, without reading
        // the login models again.
        if (token == null || uid == null || TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            LogUtils.e(TAG, "用户未登录");
            ToastUtil.show(mContext, "用户未登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        HttpCom.POST(NetRequestURL.getUserInfo, mNetWorkCallback, params, "GetUserInfo");
    }

    /**
     * 创建预支付订单
     */
    private void createOrder(String uid, String token) {
        // orderamount is the product price as a double string, e.g. 6.0 becomes "6.0"; the
        // "CreateSpendOrder" tag routes the reply to analyzeCreateOrder.
        Map<String, String> params = new HashMap<>();
        params.put("cpnumber", orderInfo.getCpNumber());
        params.put("orderamount", orderInfo.getProductPrice() + "");
        params.put("goods_name", orderInfo.getProductName());
        params.put("goods_desc", orderInfo.getProductDesc());
        params.put("uid", uid);
        params.put("token", token);
        HttpCom.POST(NetRequestURL.createSpendOrder, mNetWorkCallback, params, "CreateSpendOrder");
    }

    /**
     * 网络请求回调
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {

        // Each tag is checked separately and only one matches, so exactly one parser runs per
        // response.
        @Override
        public void onSuccess(String result, String tag) {
            LogUtils.i(TAG, tag + ":" + "请求成功:" + result);
            // The tag is the one passed to HttpCom.POST. It routes the response to its
            // parser.
            if (tag.equals("CreateSpendOrder")) {
                analyzeCreateOrder(result);
            }
            if (tag.equals("GetUserInfo")) {
                analyzeUserInfo(result);
            }

            // The progress dialog opened by payProcess is closed before parsing, so it disappears
            // even if parsing fails.
            if (tag.equals("PayOrder")) {
                if (progressUtils != null) {
                    progressUtils.closeProgressDialog();
                }
                analyzePayOrder(result);
            }
        }

        @Override
        public void onFailure(String result, String tag) {

            // Failures only toast and log; no request is retried and nothing is sent to the
            // payer's callback here.
            if (tag.equals("CreateSpendOrder")) {
                ToastUtil.show(mContext, "网络异常");
                LogUtils.i(TAG, "onFailure: " + " 创建预支付订单失败:" + result);
            }
            if (tag.equals("GetUserInfo")) {
                ToastUtil.show(mContext, "网络异常");
                LogUtils.i(TAG, "onFailure: " + " 获取个人信息失败:" + result);
            }

            if (tag.equals("PayOrder")) {
                if (progressUtils != null) {
                    progressUtils.closeProgressDialog();
                }
                ToastUtil.show(mContext, "网络异常");
                LogUtils.i(TAG, "onFailure: " + " 支付失败:" + result);
            }

        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            // Cancellation is only logged, whatever the tag.
            LogUtils.i(TAG, tag + "---onCancelled:");
        }

    };

    /**
     * 解析创建预支付订单
     */
    private void analyzeCreateOrder(String result) {
        LogUtils.i(TAG, "创建预支付订单返回数据:" + result);
        try {
            JSONObject json = new JSONObject(result);
            // code 1 means success; any other code is passed with the server's msg to
            // ResponseCodeUtil for handling.
            int code = json.optInt("code");
            if (code == 1) {
                JSONObject dataObj = json.optJSONObject("data");
                // The order number is stored and shown before the method list is parsed, so it is
                // set even if the list turns out empty.
                orderNumber = dataObj.optString("ordernumber");
                tvOrderId.setText("订单号：" + orderNumber);

                // Each entry becomes a PayTypeBean whose fields stay as strings; has_choose is
                // parsed to an int only later, wherever a decision depends on it. The label shows
                // the voucher count, e.g. total 3 gives "3张可使用劵".
                JSONArray payList = dataObj.optJSONArray("payList");
                if (payList != null && payList.length() > 0) {
                    payTypeBeans = new ArrayList<>();
                    for (int i = 0; i < payList.length(); i++) {
                        JSONObject payObj = payList.optJSONObject(i);
                        PayTypeBean payTypeBean = new PayTypeBean();
                        payTypeBean.setPay_code(payObj.optString("pay_code"));
                        payTypeBean.setPay_code_name(payObj.optString("pay_code_name"));
                        payTypeBean.setPay_type(payObj.optString("pay_type"));
                        payTypeBean.setMust_pwd(payObj.optString("must_pwd"));
                        payTypeBean.setHas_choose(payObj.optString("has_choose"));
                        payTypeBean.setMax_choose_num(payObj.optString("max_choose_num"));
                        payTypeBean.setIcon(payObj.optString("icon"));
                        payTypeBean.setTotal(payObj.optInt("total"));
                        payTypeBean.setStrSelect(payTypeBean.getTotal() + "张可使用劵");
                        payTypeBeans.add(payTypeBean);
                    }
                    // The adapter receives the same list instance, so beans changed in
                    // onActivityResult show up after refreshData.
                    payTypeAdapter = new PayTypeListAdapter(this, payTypeBeans, orderNumber);
                    payTypeListView.setAdapter(payTypeAdapter);
                } else {
                    // With an empty list no adapter is set and payTypeBeans stays null, so no rows
                    // can be clicked.
                    ToastUtil.show(this, "没有可用支付方式");
                }
            } else {
                ResponseCodeUtil.getInstance().responseDealWith(this, code, json.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "创建预支付订单返回数据解析异常");
        }

    }

    /**
     * 解析个人信息
     */
    private void analyzeUserInfo(String result) {
        LogUtils.i(TAG, "用户信息数据:" + result);
        try {
            JSONObject json = new JSONObject(result);
            JSONObject data = json.optJSONObject("data");
            int code = json.optInt("code");
            // The reply decides the prompt: no mobile leads to the bind prompt, has_password 1
            // opens the password dialog, and any other value leads to the set-password prompt.
            if (code == 1) {
                JSONObject userInfo = data.optJSONObject("userInfo");
                String mobile = userInfo.optString("mobile");
                int hasPassword = userInfo.optInt("has_password");

                //判断是否绑定手机号
                if (TextUtils.isEmpty(mobile)) {
                    showConfirmDialog("还未绑定手机号，现在去绑定？");
                } else {
                    if (hasPassword == 1) {
                        showInputSecondaryPwd();
                    } else {
                        showConfirmDialog("还未设置安全密码，现在去设置？");
                    }
                }
            } else {
                String msg = json.optString("msg");
                // Only code 1001 is passed to ResponseCodeUtil; every other failure code is just
                // logged.
                if(code==1001){
                    ResponseCodeUtil.getInstance().responseDealWith(this, code, msg);
                }
                LogUtils.e(TAG, "个人信息获取失败" + msg);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "个人信息获取异常");
            e.printStackTrace();
        }
    }

    /**
     * 解析支付订单
     */
    private void analyzePayOrder(String result) {
        LogUtils.i(TAG, "订单支付请求返回数据:" + result);

        try {
            JSONObject rootObj = new JSONObject(result);
            int code = rootObj.optInt("code");

            // data is expected to be an array with one result object per payment method.
            JSONArray array = rootObj.optJSONArray("data");
            //请求成功
            if (code == 1) {
                if (array != null && array.length() > 0) {
                    List<PayInfo> payInfoList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        if (obj != null) {
                            String name = obj.optString("name");
                            String result_pay = obj.optString("result");

                            // Entries whose result is anything other than "true" still need the
                            // user to act, so their name and result are passed on. Example: two
                            // entries, one "true" and one not, give one PayInfo and the payment
                            // page opens.
                            if (!result_pay.equals("true")) {
                                PayInfo payInfo = new PayInfo();
                                payInfo.setName(name);
                                payInfo.setResult(result_pay);
                                payInfoList.add(payInfo);
                            }
                        }
                    }
                    // With nothing left to act on the payment is complete: success "1" is reported
                    // and the page closes.
                    if (!payInfoList.isEmpty() && payInfoList.size() > 0) {
                        Intent intent = new Intent(this, XTPayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("payUrlList", (Serializable) payInfoList);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, START_PAY_ACTIVITY_CODE);
                    } else {
                        successCallback();
                        finish();
                    }
                } else {
                    // A success code without result entries is treated as failure and the server's
                    // msg is shown.
                    failCallback();
                    String msg = rootObj.optString("msg");
                    ToastUtil.show(mContext, msg);
                }

            } else {
                // A failure code reports "0" to the payer and shows the server's msg.
                failCallback();
                String msg = rootObj.optString("msg");
                ToastUtil.show(mContext, msg);
            }
        } catch (JSONException e) {
            // A parse error is only logged; the payer's callback is not called.
            e.printStackTrace();
            LogUtils.e(TAG, "支付结果解析异常");
        }
    }

    /**
     * Both helpers report through the listener obtained from XTPayModel: "1" means paid, "0" means
     * failed or left.
     */
    private void successCallback() {
        XTPayModel.Instance().getPck().callback("1");
    }

    private void failCallback() {
        XTPayModel.Instance().getPck().callback("0");
    }

    //这是接收结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The voucher picker answers with resultCode 1, the row position it was given and the
        // chosen vouchers under "voucher_info".
        if (requestCode == START_ACTIVITY_CODE && resultCode == 1) {
            final int position = data.getIntExtra("position", -1);

            ArrayList<VoucherBean> list = (ArrayList<VoucherBean>) data.getSerializableExtra("voucher_info");
            // The bean is changed in place inside payTypeBeans, so refreshData at the end shows
            // its new label.
            PayTypeBean payTypeBean = payTypeBeans.get(position);
            // A non-empty choice relabels the row, e.g. 2 vouchers give "选中2张劵", and stores it; an
            // empty or null choice restores the count label and drops the method from the
            // selection.
            if (list != null && list.size() > 0) {
                payTypeBean.setStrSelect("选中" + list.size() + "张劵");
                mapVoucherforcoupon.put(payTypeBean, list);
            } else {
                payTypeBean.setStrSelect(payTypeBean.getTotal() + "张可使用劵");
                mapVoucherforcoupon.remove(payTypeBean);
            }

            // Sums the money of all vouchers chosen across every voucher method, not only the row
            // just changed.
            double coupon = totalAmount(mapVoucherforcoupon);

            // Remaining cash is the product price minus all vouchers, passed through
            // Utils.getFormat; e.g. price 6 with vouchers 2 and 1.5 gives 2.5 before formatting.
            double cash = Utils.getFormat(orderInfo.getProductPrice() - coupon);

            // While cash is above 0, every third-party method is enabled and takes the new
            // remaining amount as its pay_amount, so the amounts payProcess sends follow the
            // voucher choice.
            if (cash > 0) {
                payPrice = cash;
                for (int i = 0; i < payTypeBeans.size(); i++) {
                    PayTypeBean bean = payTypeBeans.get(i);
                    // Beans with has_choose 0 or below (the third-party methods) are re-enabled and
                    // have their amount set here.
                    if (Integer.parseInt(bean.getHas_choose()) <= 0) {
                        bean.setEnabled(true);
                        bean.setPay_amount(payPrice + "");
                    }
                }
            } else {
                // When vouchers cover the price, methods with has_choose 0 or below are disabled
                // and taken out of the third-party selection.
                payPrice = 0;
                for (int i = 0; i < payTypeBeans.size(); i++) {
                    PayTypeBean bean = payTypeBeans.get(i);
                    if (Integer.parseInt(bean.getHas_choose()) <= 0) {
                        bean.setEnabled(false);
                        mapVoucherforthird.remove(bean);
                    }
                }
            }

            // The merged selection is rebuilt after the third-party map may have lost entries
            // above, so mapVoucher never keeps a method that was just disabled.
            mapVoucher.clear();
            mapVoucher.putAll(mapVoucherforcoupon);
            mapVoucher.putAll(mapVoucherforthird);

            tvPay.setText("￥" + payPrice + "去支付");

            // Redraws the list so the new labels and enabled states appear.
            payTypeAdapter.refreshData(payTypeBeans);
        }
        // The payment page returns 666 with "pay_result"; only "1" closes this page, any other
        // value leaves it open.
        if (requestCode == START_PAY_ACTIVITY_CODE && resultCode == 666) {
            String payResult = data.getStringExtra("pay_result");
            if (payResult.equals("1")) {
                finish();
            }
        }
    }
    /**
     * Adds up getMoney of every voucher held under beans with has_choose above 0, ignoring
     * third-party beans; e.g. vouchers of 2.0 and 1.5 give 3.5, and an empty map gives 0.
     */
    private double totalAmount(ConcurrentHashMap<PayTypeBean, List<VoucherBean>> map) {
        double amount = 0;
        for (PayTypeBean payTypeBean : map.keySet()) {
            int hasChoose = Integer.parseInt(payTypeBean.getHas_choose());
            if (hasChoose > 0) {
                List<VoucherBean> voucherBeans = map.get(payTypeBean);

                if (voucherBeans != null && voucherBeans.size() > 0) {
                    for (int i = 0; i < voucherBeans.size(); i++) {
                        amount = amount + voucherBeans.get(i).getMoney();
                    }
                }

            }
        }
        return amount;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports failure before the default handling, which closes the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            failCallback();
        }
        return super.onKeyDown(keyCode, event);
    }


}
