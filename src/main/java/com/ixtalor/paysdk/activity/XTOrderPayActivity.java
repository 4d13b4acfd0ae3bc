/*
 * Runs the order checkout screen: it creates a spend order on the server, loads vouchers and
 * coupons, lets the user combine them with a discount and account balance, and submits the split
 * payment. Every network reply arrives in mNetworkCallback, which dispatches on the request tag to
 * an analyze method, so the requests chain: order creation leads to initPayType, which requests
 * vouchers, whose reply requests coupons. Price updates run down the fixed chain
 * updatePayPriceVoucher, updatePayPriceCoupon, updatePayPriceDiscount, updatePayPriceOrder, each
 * rewriting only its own entry in the shared payMap, and the balance toggle re-enters at the last
 * step. Tapping pay checks the phone and safe password when an internal method is in payMap, adds
 * a third-party entry for any remainder, then posts the whole map. The outcome goes to the
 * callback held by XTPayModel as "1" or "0".
 */
package com.ixtalor.paysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtalor.open.OrderInfo;
import com.ixtalor.paysdk.adapter.OrderPayCouponAdapter;
import com.ixtalor.paysdk.adapter.OrderPayVoucherAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.bean.pay.PayInfo;
import com.ixtalor.paysdk.bean.pay.PcenterCouponBean;
import com.ixtalor.paysdk.bean.pay.PcenterVoucherBean;
import com.ixtalor.paysdk.bean.pay.XTPayModel;
import com.ixtalor.paysdk.bean.pay.XTPayTypeBean;
import com.ixtalor.paysdk.callback.ChooseCouponCallback;
import com.ixtalor.paysdk.callback.SafePasswordCallback;
import com.ixtalor.paysdk.callback.ThirdPartyPayCallback;
import com.ixtalor.paysdk.dialog.ConfirmDialog;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.popupwindow.PopupWindowSafePassword;
import com.ixtalor.paysdk.popupwindow.PopupWindowThirdPartyPay;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ProgressUtils;
import com.ixtalor.paysdk.utils.ResponseCodeUtil;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.WaterMarkTextUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 订单支付界面
 */
public class XTOrderPayActivity extends XTBaseActivity {

    /**
     * Views are bound once in initView from layout ids looked up by name through getId.
     */
    private ImageView ivBack;
    private TextView tvOver;
    private TextView tvWelfareCoin;
    private TextView tvOrderNumber;
    private ImageView ivGameIcon;
    private TextView tvGameName;
    private TextView tvPropsName;
    private TextView tvOrderPrice;
    private RelativeLayout layoutVoucherPay;
    private TextView tvVoucherNum;
    private ListView listViewVoucher;
    private RelativeLayout layoutCouponPay;
    private TextView tvCouponNum;
    private ListView listViewCoupon;
    private RelativeLayout layoutDiscountPay;
    private TextView tvDiscount;
    private TextView tvDiscountPrice;
    private RelativeLayout layoutOverPay;
    private TextView tvOverPayPrice;
    private TextView tvPayPrice;
    private TextView tvPay;

    private static String TAG = "XTOrderPayActivity";
    private static int START_ACTIVITY_CODE = 100;
    private static int START_PAY_ACTIVITY_CODE = 200;
    /**
     * These codes serve both as payMap keys and as the pay_code values sent to the server; voucher
     * entries travel under the balancepay code.
     */
    private static String PAY_TYPE_ALIPAY = "alipay";
    private static String PAY_TYPE_WXPAY = "wxpay";
    private static String PAY_TYPE_MONEYPAY = "moneypay";
    private static String PAY_TYPE_DISCOUNTPAY = "discountpay";
    private static String PAY_TYPE_COUPONPAY = "couponpay";
    private static String PAY_TYPE_BALANCEPAY = "balancepay";
    private OrderPayVoucherAdapter voucherAdapter;
    /**
     * Each list holds the rows its adapter shows, and each bean's selected flag marks what the
     * user picked.
     */
    private List<PcenterVoucherBean> voucherList = new ArrayList<>();
    private OrderPayCouponAdapter couponAdapter;
    private List<PcenterCouponBean> couponList = new ArrayList<>();
    private OrderInfo orderInfo;
    /**
     * Order total that the whole split must cover; every remainder is measured against it. It is
     * set once from the product price in initView.
     */
    private double payPrice;
    /**
     * Kept as the server's string and parsed again on each price update, so it must stay numeric.
     */
    private String balance = "0.00";        //虚拟币余额
    /**
     * On a tenths scale: 10 means full price and hides the discount row, while 8 means the user
     * pays 80% of what vouchers and coupons leave.
     */
    private double app_discount = 10;       //支付折扣
    /**
     * Read as an int from the order reply and sent back, cast to int, as the discount entry's
     * pay_extend_id.
     */
    private double pay_extend_id = 0;       //折扣支付id
    private String ordernumber = "";
    private boolean is_enable_order_pay = false;            //是否启用余额支付
    private boolean is_enable_discount_pay = false;         //是否启用折扣支付
    private boolean is_enable_coupon = false;               //是否启用优惠卷支付
    private boolean is_enable_voucher = false;              //是否启用代金卷支付
    /**
     * Toggled by tapping the balance row. The balance entry exists only while this flag and
     * is_enable_order_pay are true and the balance is above zero.
     */
    private boolean is_order_pay = false;                   //是否是余额支付
    /**
     * Codes and statuses from payList, handed to the third-party picker; stays null when the reply
     * has no such list.
     */
    private Map<String, Boolean> payTypeList;
    /**
     * Codes and statuses from payListExtend; initPayType reads the four internal codes from it.
     */
    private Map<String, Boolean> payTypeListExtend;
    private ProgressUtils progressUtils;
    private ConfirmDialog confirmDialog;
    /**
     * Coupon last picked through the coupon adapter callback; updatePayPriceVoucher reapplies it,
     * so a voucher change keeps the coupon.
     */
    private PcenterCouponBean mCouponBean;

    /**
     * One entry per pay method in the split, keyed by pay code. Each update step replaces or
     * removes only its own entry, and pay sends every entry present.
     */
    private Map<String, XTPayTypeBean> payMap = new HashMap<>();
    /**
     * Set only when order creation succeeds; until then the pay button shows a toast instead of
     * paying.
     */
    private boolean btn_pay_enable = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The flag is added before super.onCreate and setContentView, so the window is secure
        // before any content appears. FLAG_SECURE keeps the window content out of screenshots and
        // non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_order_pay"));
        progressUtils = new ProgressUtils(this);
        // initView must run before initListener, which attaches callbacks to the adapters created
        // there, and initData starts the network chain last so replies find the views ready.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        // The watermark carries the logged-in username, or an empty string when no user is loaded.
        LoginUserModel userModel = LoginUserModel.getInstance();
        String uname = "";
        if (userModel != null) {
            uname = userModel.getUsername();
        }
        new WaterMarkTextUtil().setWaterMarkTextBg(findViewById(getId("xt_layout_watermark")), this, uname);
        ivBack = findViewById(getId("xt_iv_back"));
        tvOver = findViewById(getId("xt_tv_over"));
        tvWelfareCoin = findViewById(getId("xt_tv_welfare_coin"));
        tvOrderNumber = findViewById(getId("xt_tv_order_number"));
        ivGameIcon = findViewById(getId("xt_iv_game_icon"));
        tvGameName = findViewById(getId("xt_tv_game_name"));
        tvPropsName = findViewById(getId("xt_tv_props_name"));
        tvOrderPrice = findViewById(getId("xt_tv_price"));
        layoutVoucherPay = findViewById(getId("xt_layout_voucher_pay"));
        tvVoucherNum = findViewById(getId("xt_tv_voucher_num"));
        listViewVoucher = findViewById(getId("xt_list_view_voucher"));
        layoutCouponPay = findViewById(getId("xt_layout_coupon_pay"));
        tvCouponNum = findViewById(getId("xt_tv_coupon_num"));
        listViewCoupon = findViewById(getId("xt_list_view_coupon"));
        layoutDiscountPay = findViewById(getId("xt_layout_discount_pay"));
        tvDiscount = findViewById(getId("xt_tv_discount"));
        tvDiscountPrice = findViewById(getId("xt_tv_discount_price"));
        layoutOverPay = findViewById(getId("xt_layout_over_pay"));
        tvOverPayPrice = findViewById(getId("xt_tv_over_pay_price"));
        tvPayPrice = findViewById(getId("xt_tv_pay_amount"));
        tvPay = findViewById(getId("xt_tv_pay"));

        // The pending order must already be set on XTPayModel; every displayed amount starts from
        // its product price until the network replies arrive.
        orderInfo = XTPayModel.Instance().order();
        payPrice = orderInfo.getProductPrice();
        tvOrderNumber.setText("订单编号:  " + orderInfo.getCpNumber());
        tvPropsName.setText(orderInfo.getProductName());
        tvOrderPrice.setText("￥" + orderInfo.getProductPrice());
        tvGameName.setText(orderInfo.getGameName());
        tvPayPrice.setText("￥" + payPrice);

        voucherAdapter = new OrderPayVoucherAdapter(this);
        listViewVoucher.setAdapter(voucherAdapter);
        // analyzeVoucher sizes this list again once its rows are set.
        fixListViewHeight(listViewVoucher);
        couponAdapter = new OrderPayCouponAdapter(this);
        listViewCoupon.setAdapter(couponAdapter);
    }

    private void initListener() {
        // The adapter passes back its whole list with selection flags. The loop keeps the last
        // selected bean, and when none is selected the null that results removes the coupon entry
        // from payMap.
        couponAdapter.setCouponCallback(new ChooseCouponCallback() {
            @Override
            public void chooseCoupon(Object obj) {
                List<PcenterCouponBean> pc = (List<PcenterCouponBean>) obj;
                couponList.clear();
                couponList.addAll(pc);
                couponAdapter.setData(couponList);
                PcenterCouponBean bean = null;
                if (couponList != null && couponList.size() > 0) {
                    for (int i = 0; i < couponList.size(); i++) {
                        if (couponList.get(i).isSelected()) {
                            bean = couponList.get(i);
                        }
                    }
                }
                // Stored so that a later voucher change can reapply this coupon.
                mCouponBean = bean;
                updatePayPriceCoupon(bean);
            }
        });

        // Works like the coupon callback, except that the voucher is not stored:
        // updatePayPriceVoucher takes the coupon from mCouponBean and runs the rest of the chain.
        voucherAdapter.setCouponCallback(new ChooseCouponCallback() {
            @Override
            public void chooseCoupon(Object obj) {
                List<PcenterVoucherBean> pc = (List<PcenterVoucherBean>) obj;
                voucherList.clear();
                voucherList.addAll(pc);
                voucherAdapter.setData(voucherList);
                PcenterVoucherBean bean = null;
                if (voucherList != null && voucherList.size() > 0) {
                    for (int i = 0; i < voucherList.size(); i++) {
                        if (voucherList.get(i).isSelected()) {
                            bean = voucherList.get(i);
                        }
                    }
                }
                updatePayPriceVoucher(bean);
            }
        });

        // The header toggles its list and swaps the arrow drawable to match; no price is
        // recomputed.
        tvVoucherNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listViewVoucher.getVisibility() == View.VISIBLE) {
                    listViewVoucher.setVisibility(View.GONE);
                    Utils.setTextDrawableRight(getResources().getDrawable(getDrawable("xt_wallet_down")), tvVoucherNum);
                } else {
                    listViewVoucher.setVisibility(View.VISIBLE);
                    Utils.setTextDrawableRight(getResources().getDrawable(getDrawable("xt_wallet_up")), tvVoucherNum);
                }
            }
        });

        tvCouponNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listViewCoupon.getVisibility() == View.VISIBLE) {
                    listViewCoupon.setVisibility(View.GONE);
                    Utils.setTextDrawableRight(getResources().getDrawable(getDrawable("xt_wallet_down")), tvCouponNum);
                } else {
                    listViewCoupon.setVisibility(View.VISIBLE);
                    Utils.setTextDrawableRight(getResources().getDrawable(getDrawable("xt_wallet_up")), tvCouponNum);
                }
            }
        });
        // Only the balance step reruns, because the discount is worked out from vouchers and
        // coupons before the balance applies. When turning off, the entry is removed first because
        // updatePayPriceOrder sums payMap before deciding, and the old balance amount would
        // otherwise make the remainder look covered.
        layoutOverPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_order_pay) {
                    is_order_pay = false;
                    payMap.remove(PAY_TYPE_MONEYPAY);
                    updatePayPriceOrder();
                } else {
                    is_order_pay = true;
                    updatePayPriceOrder();
                }
            }
        });
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btn_pay_enable blocks paying before the server has returned an order number.
                if (btn_pay_enable) {
                    if (payMap != null && payMap.size() > 0) {

                        // An internal method in the split needs a bound phone and a safe password,
                        // so the check starts with getUserInfo and its reply carries the flow on.
                        // With only third-party money owed, the picker opens directly with no
                        // password.
                        if (payMap.containsKey(PAY_TYPE_MONEYPAY) || payMap.containsKey(PAY_TYPE_DISCOUNTPAY) ||
                                payMap.containsKey(PAY_TYPE_COUPONPAY) || payMap.containsKey(PAY_TYPE_BALANCEPAY)) {
                            getUserInfo();
                            // This loop only logs the split; payment continues from the
                            // GetUserInfo reply.
                            for (Map.Entry<String, XTPayTypeBean> entry : payMap.entrySet()) {
                                XTPayTypeBean bean = entry.getValue();
                                LogUtils.logerI(TAG, "支付方式： " + entry.getKey() + "  " + bean.getPay_amount() + "  " + bean.getPay_code() + "  " + bean.getPay_extend_id());
                            }
                        } else {
                            showThirdPartyPay("");
                        }
                    } else {
                        showThirdPartyPay("");
                    }
                } else {
                    ToastUtil.show(XTOrderPayActivity.this, "订单创建失败，请返回刷新后重试");
                }

            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller is told of failure whenever the user backs out from here.
                finish();
                failCallback();
            }
        });
    }

    private void initData() {
        createOrder();
    }


    /**
     * 创建订单
     */
    private void createOrder() {
        LoginUserModel userModel = LoginUserModel.getInstance();
        LoginSubUserModel subModel = LoginSubUserModel.getInstance();
        // Nothing is sent without both a token and a sub-user uid, and btn_pay_enable then stays
        // false.
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken()) && subModel != null && !TextUtils.isEmpty(subModel.getUid())) {
            Map<String, String> map = new HashMap<>();

            // cpnumber ties the server order to the caller's order; the reply supplies the
            // ordernumber that pay sends later.
            map.put("cpnumber", orderInfo.getCpNumber());
            map.put("orderamount", orderInfo.getProductPrice() + "");
            map.put("goods_name", orderInfo.getProductName());
            map.put("goods_desc", orderInfo.getProductDesc());
            map.put("uid", subModel.getUid());
            map.put("token", userModel.getToken());
            HttpCom.POST(NetRequestURL.createSpendOrderNew, mNetworkCallback, map, "createSpendOrderNew");
        }
    }

    private void getCoupon() {
        LoginUserModel userModel = LoginUserModel.getInstance();
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {

            Map<String, String> map = new HashMap<>();
            map.put("token", userModel.getToken());
            // Only page 1 is requested, with the current order total passed as orderamount.
            map.put("page", "1");
            map.put("orderamount", payPrice + "");

            HttpCom.POST(NetRequestURL.getCouponList, mNetworkCallback, map, "getCouponList");
        }
    }

    private void getVoucher() {
        LoginUserModel userModel = LoginUserModel.getInstance();
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {

            Map<String, String> map = new HashMap<>();
            map.put("token", userModel.getToken());
            // Same request shape as getCoupon: first page only, with the order total as
            // orderamount.
            map.put("page", "1");
            map.put("orderamount", payPrice + "");

            HttpCom.POST(NetRequestURL.getVouchersList, mNetworkCallback, map, "getVouchersList");
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Called from the pay button; the GetUserInfo reply decides between the bind-phone dialog,
        // the set-password dialog and the free-password check.
        LoginUserModel userModel = LoginUserModel.getInstance();
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {

            HashMap<String, String> map = new HashMap<>();

            map.put("token", userModel.getToken());
            HttpCom.POST(NetRequestURL.getUserInfo, mNetworkCallback, map, "GetUserInfo");
        }
    }

    /**
     * 解析创建订单数据
     */
    private void analyzeCreateOrder(String result) throws JSONException {
        LogUtils.i(TAG, "创建预支付订单:" + result);

        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        // On code 1 the reply must carry the data and app_discount objects, since they are read
        // below without null checks.
        if (code == 1) {
            // Paying is enabled once the server order exists.
            btn_pay_enable = true;
            JSONObject data = json.optJSONObject("data");
            ordernumber = data.optString("ordernumber");    //订单号
            String game_icon = data.optString("game_icon");      //游戏ICON
            Utils.fillImage(ivGameIcon, game_icon);              //设置游戏icon
            JSONObject app_discount_ob = data.optJSONObject("app_discount");    //支付折扣
            // pay_extend_id and value go into the fields that updatePayPriceDiscount reads.
            pay_extend_id = app_discount_ob.optInt("pay_extend_id");        //支付id
            app_discount = app_discount_ob.optDouble("value");       //折扣
            String welfare = data.optString("welfare");             //福利币
            // balance must parse as a number, because initPayType and updatePayPriceOrder call
            // parseDouble on it.
            balance = data.optString("balance");                    //虚拟币余额
            tvOver.setText(balance);
            tvWelfareCoin.setText(welfare);
            JSONArray payList_arr = data.optJSONArray("payList");           //支付列表
            // The maps are built only for non-empty arrays; a repeated code keeps its last status.
            if (payList_arr != null && payList_arr.length() > 0) {
                payTypeList = new HashMap<>();
                for (int i = 0; i < payList_arr.length(); i++) {
                    JSONObject obj = payList_arr.optJSONObject(i);
                    String pay_code = obj.optString("pay_code");                  //支付方式代码
                    boolean pay_status = obj.optBoolean("pay_status");      //启用状态
                    payTypeList.put(pay_code, pay_status);
                }
            }
            JSONArray payListExtend_arr = data.optJSONArray("payListExtend");       //支持的支付方式
            if (payListExtend_arr != null && payListExtend_arr.length() > 0) {
                payTypeListExtend = new HashMap<>();
                for (int i = 0; i < payListExtend_arr.length(); i++) {
                    JSONObject obj = payListExtend_arr.optJSONObject(i);
                    String pay_code = obj.optString("pay_code");             //支付方式代码
                    boolean pay_status = obj.optBoolean("pay_status");      //启用状态
                    payTypeListExtend.put(pay_code, pay_status);
                }
            }
            // Runs last, because it reads both maps and the discount and balance fields set above.
            initPayType();

        } else {
            String msg = json.optString("msg");
            // Error codes go to ResponseCodeUtil, and btn_pay_enable stays false.
            ResponseCodeUtil.getInstance().responseDealWith(this, code, msg);
        }
    }


    /**
     * 解析代金券信息
     */
    private void analyzeVoucher(String result) throws JSONException {
        LogUtils.logerI(TAG, "可用代金券：" + result);

        JSONObject json = new JSONObject(result);
        // Any code other than 1 hides the voucher row and prices the order with no voucher.
        if (json.optInt("code") == 1) {
            JSONObject data = json.optJSONObject("data");
            int total = data.optInt("total");               //总数量
            // The count shown comes from the server's total field, not from the number of rows
            // parsed.
            tvVoucherNum.setText("共" + total + "张可用");
            JSONArray list_arr = data.optJSONArray("list");         //代金卷列表
            if (list_arr != null && list_arr.length() > 0) {
                layoutVoucherPay.setVisibility(View.VISIBLE);
                listViewVoucher.setVisibility(View.VISIBLE);
                Utils.setTextDrawableRight(getResources().getDrawable(getDrawable("xt_wallet_up")), tvVoucherNum);
                voucherList.clear();
                PcenterVoucherBean bean = null;
                for (int i = 0; i < list_arr.length(); i++) {
                    JSONObject list_obj = list_arr.optJSONObject(i);
                    PcenterVoucherBean cbean = new PcenterVoucherBean();
                    cbean.setId(list_obj.optInt("id"));
                    cbean.setExpire(list_obj.optString("expire"));
                    cbean.setName(list_obj.optString("name"));
                    // The amount later paid from this bean is surplusbalance, read back through
                    // getBalance; the balance field goes into money.
                    cbean.setMoney(list_obj.optInt("balance"));
                    cbean.setBalance(list_obj.optString("surplusbalance"));
                    // The first voucher is preselected so the price reflects a voucher at once;
                    // three rows get the flags true, false, false.
                    if (i == 0) {
                        cbean.setSelected(true);
                        bean = cbean;
                    } else {
                        cbean.setSelected(false);
                    }
                    voucherList.add(cbean);
                }
                voucherAdapter.setData(voucherList);
                fixListViewHeight(listViewVoucher);
                // Starts the price chain with the preselected voucher.
                updatePayPriceVoucher(bean);
            } else {
                layoutVoucherPay.setVisibility(View.GONE);
                listViewVoucher.setVisibility(View.GONE);
                Utils.setTextDrawableRight(getResources().getDrawable(getDrawable("xt_wallet_down")), tvVoucherNum);
                // Null removes any voucher entry while still rerunning the chain down to the
                // balance step.
                updatePayPriceVoucher(null);
            }
        } else {
            layoutVoucherPay.setVisibility(View.GONE);
            updatePayPriceVoucher(null);
        }
    }

    /**
     * 解析优惠券
     */
    private void analyzeCoupon(String result) throws JSONException {
        LogUtils.logerI(TAG, "可用优惠券：" + result);
        JSONObject json = new JSONObject(result);
        if (json.optInt("code") == 1) {

            JSONObject data = json.optJSONObject("data");
            int total = data.optInt("total");               //总数量
            tvCouponNum.setText("共" + total + "张可用");
            JSONArray list_arr = data.optJSONArray("list");         //优惠卷列表
            if (list_arr != null && list_arr.length() > 0) {

                //没有代金卷时才展开优惠卷列表
                if (voucherList.size() <= 0) {
                    listViewCoupon.setVisibility(View.VISIBLE);
                    Utils.setTextDrawableRight(getResources().getDrawable(getDrawable("xt_wallet_up")), tvCouponNum);
                }

                // When any voucher is loaded, every coupon starts unselected and bean stays null,
                // so vouchers take priority.
                PcenterCouponBean bean = null;
                for (int i = 0; i < list_arr.length(); i++) {
                    JSONObject list_obj = list_arr.optJSONObject(i);
                    PcenterCouponBean cbean = new PcenterCouponBean();
                    cbean.setId(list_obj.optInt("id"));
                    cbean.setAmount(list_obj.optString("amount"));
                    cbean.setStartfee(list_obj.optString("startfee"));
                    cbean.setStarttime(list_obj.optInt("starttime"));
                    cbean.setEndtime(list_obj.optInt("endtime"));
                    cbean.setReasons(list_obj.optString("reasons"));
                    cbean.setRange(list_obj.optString("range"));
                    cbean.setExpire(list_obj.optString("expire"));
                    cbean.setMoney(list_obj.optString("money"));
                    cbean.setName(list_obj.optString("name"));
                    cbean.setDesc(list_obj.optString("desc"));
                    if (voucherList.size() <= 0) {
                        if (i == 0) {
                            cbean.setSelected(true);
                            bean = cbean;
                        } else {
                            cbean.setSelected(false);
                        }
                    } else {
                        cbean.setSelected(false);
                    }
                    couponList.add(cbean);
                }
                couponAdapter.setData(couponList);
                fixListViewHeight(listViewCoupon);
                // Prices the order with the preselected coupon, or with none when bean is still
                // null.
                updatePayPriceCoupon(bean);
            } else {
                listViewCoupon.setVisibility(View.GONE);
                Utils.setTextDrawableRight(getResources().getDrawable(getDrawable("xt_wallet_down")), tvCouponNum);
                updatePayPriceCoupon(null);
            }
        } else {
            updatePayPriceCoupon(null);
        }
    }

    /**
     * 解析获取用户信息数据
     */
    private void analyzeUserInfo(String result) throws JSONException {
        LogUtils.i(TAG, "用户信息数据:" + result);
        JSONObject json = new JSONObject(result);
        JSONObject data = json.optJSONObject("data");
        int code = json.optInt("code");
        // Code 1 must come with data.userInfo. A missing mobile is checked before the password, so
        // an unbound user is sent to bind a phone first.
        if (code == 1) {
            JSONObject userInfo = data.optJSONObject("userInfo");
            String mobile = userInfo.optString("mobile");
            int has_password = userInfo.optInt("has_password");
            if (TextUtils.isEmpty(mobile)) {
                showConfirmDialog("还未绑定手机号，现在去绑定？");
            } else {
                // has_password 1 leads to the free-password check; any other value asks the user
                // to set a password.
                if (has_password == 1) {
                    checkFreePassword();
                } else {
                    showConfirmDialog("还未设置安全密码，现在去设置？");
                }
            }

        } else {
            String msg = json.optString("msg");
            // Only code 1001 is routed to ResponseCodeUtil. Any other error is logged and the pay
            // tap ends with no prompt.
            if (code == 1001) {
                ResponseCodeUtil.getInstance().responseDealWith(this, code, msg);
            }
            LogUtils.e(TAG, "个人信息获取失败" + msg);
        }
    }

    /**
     * 判断用户是否免密支付
     */
    private void analyzeFreePassword(String result) throws JSONException {
        LogUtils.logerI(TAG, "免密支付：" + result);
        JSONObject json = new JSONObject(result);
        // A code other than 1 ends the flow with no prompt.
        if (json.optInt("code") == 1) {
            JSONObject data = json.optJSONObject("data");
            boolean status = data.optBoolean("status");
            // A true status skips the password popup and opens the picker with an empty password.
            if (status) {
                showThirdPartyPay("");
            } else {
                showSafePassword();
            }
        }
    }

    /**
     * 订单支付结果
     */
    private void analyzePayOrder(String result) throws JSONException {
        LogUtils.i(TAG, "订单支付结果:" + result);
        JSONObject json = new JSONObject(result);
        if (json.optInt("code") == 1) {
            JSONArray data = json.optJSONArray("data");
            if (data != null) {                        //有需要跳转三方的支付地址
                List<PayInfo> payUrlList = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject obj = data.optJSONObject(i);
                    if (obj != null) {
                        String name = obj.optString("name");
                        String result_url = obj.optString("result");
                        // Only items named wxpay or alipay are kept, each with its result string
                        // for XTPayActivity; items with other names are dropped.
                        if (name.equals(PAY_TYPE_WXPAY) || name.equals(PAY_TYPE_ALIPAY)) {
                            PayInfo bean = new PayInfo();
                            bean.setName(name);
                            bean.setResult(result_url);
                            payUrlList.add(bean);
                        }
                    }
                }
                // With no third-party item to hand off, success is reported and the screen closes.
                if (payUrlList.isEmpty() || payUrlList.size() <= 0) {
                    successCallback();
                    finish();
                } else {
                    Intent intent = new Intent(this, XTPayActivity.class);
                    Bundle bundle = new Bundle();
                    // The list travels as a Serializable extra, and the outcome returns through
                    // onActivityResult under START_PAY_ACTIVITY_CODE.
                    bundle.putSerializable("payUrlList", (Serializable) payUrlList);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, START_PAY_ACTIVITY_CODE);
                }
            } else {
                String msg = json.optString("msg");
                ToastUtil.show(this, msg);
                // Dropping the third-party entries makes the next tap open the picker again,
                // because showThirdPartyPay sums payMap to decide whether a remainder is left.
                payMap.remove(PAY_TYPE_ALIPAY);
                payMap.remove(PAY_TYPE_WXPAY);
                failCallback();
            }
        } else {
            String msg = json.optString("msg");
            ToastUtil.show(this, msg);
            payMap.remove(PAY_TYPE_ALIPAY);
            payMap.remove(PAY_TYPE_WXPAY);
            failCallback();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 666 is handled, and in that case data must carry pay_result.
        if (requestCode == START_PAY_ACTIVITY_CODE && resultCode == 666) {
            String result = data.getStringExtra("pay_result");
            // "1" closes the screen; "0" drops the third-party entries so the user can retry with
            // the same split; any other value leaves the state as it is.
            if (result.equals("1")) {
                finish();
            } else if (result.equals("0")) {
                payMap.remove(PAY_TYPE_ALIPAY);
                payMap.remove(PAY_TYPE_WXPAY);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports failure to the caller before default handling, which closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            failCallback();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 初始化支付方式，显示和隐藏支付类型
     */
    private void initPayType() {
        // Each of the four codes read below must be present in payListExtend, because get returns
        // a Boolean that is unboxed into the flag.
        if (payTypeListExtend != null) {

            // Vouchers are switched by the balancepay code, which is the same code their payMap
            // entries carry.
            is_enable_voucher = payTypeListExtend.get(PAY_TYPE_BALANCEPAY);
            if (is_enable_voucher) {
                layoutVoucherPay.setVisibility(View.VISIBLE);
                getVoucher();
            } else {
                layoutVoucherPay.setVisibility(View.GONE);
            }

            // This only shows or hides the coupon row; coupons are requested from the voucher
            // reply or, with vouchers off, at the end of this method.
            is_enable_coupon = payTypeListExtend.get(PAY_TYPE_COUPONPAY);
            if (is_enable_coupon) {
                layoutCouponPay.setVisibility(View.VISIBLE);
            } else {
                layoutCouponPay.setVisibility(View.GONE);
            }

            is_enable_discount_pay = payTypeListExtend.get(PAY_TYPE_DISCOUNTPAY);           //是否启用折扣支付
            if (is_enable_discount_pay) {
                // A value of 10 means no discount, so the row stays hidden even when discount pay
                // is enabled.
                if (app_discount == 10) {
                    layoutDiscountPay.setVisibility(View.GONE);
                } else {
                    layoutDiscountPay.setVisibility(View.VISIBLE);
                    tvDiscount.setText("折扣(" + app_discount + "折)");
                }
            } else {
                layoutDiscountPay.setVisibility(View.GONE);
            }
            is_enable_order_pay = payTypeListExtend.get(PAY_TYPE_MONEYPAY);
            if (is_enable_order_pay) {
                // A zero or negative balance hides the row, so the user cannot switch balance pay
                // on.
                if (Double.parseDouble(balance) <= 0) {
                    layoutOverPay.setVisibility(View.GONE);
                } else {
                    layoutOverPay.setVisibility(View.VISIBLE);
                }
            } else {
                layoutOverPay.setVisibility(View.GONE);
            }
            // Without vouchers no voucher reply comes to request the coupons and price the order.
            if (!is_enable_voucher) {
                updatePayPriceVoucher(null);
                if (is_enable_coupon) {
                    getCoupon();
                }
            }
        }
    }

    /**
     * 更新支付方式：代金卷
     */
    private void updatePayPriceVoucher(PcenterVoucherBean bean) {

        // The voucher pays its surplus balance under the balancepay code, with its id as
        // pay_extend_id. A disabled voucher option or a null bean removes the entry.
        if (is_enable_voucher && bean != null) {
            XTPayTypeBean payTypeBean = new XTPayTypeBean();
            payTypeBean.setPay_code(PAY_TYPE_BALANCEPAY);
            payTypeBean.setPay_amount(bean.getBalance() + "");
            payTypeBean.setPay_extend_id(bean.getId() + "");
            payMap.put(PAY_TYPE_BALANCEPAY, payTypeBean);
        } else {
            payMap.remove(PAY_TYPE_BALANCEPAY);
        }

        // The balance and discount entries are removed before moving on, because the discount step
        // sums payMap and both depend on the amounts before them.
        payMap.remove(PAY_TYPE_MONEYPAY);
        payMap.remove(PAY_TYPE_DISCOUNTPAY);
        // mCouponBean is reapplied so the coupon entry survives a voucher change.
        updatePayPriceCoupon(mCouponBean);

    }


    /**
     * 更新支付方式：优惠卷
     */
    private void updatePayPriceCoupon(PcenterCouponBean bean) {

        // Pays the coupon's amount under couponpay; a null bean or disabled coupons remove the
        // entry.
        if (is_enable_coupon && bean != null) {
            XTPayTypeBean payTypeBean = new XTPayTypeBean();
            payTypeBean.setPay_code(PAY_TYPE_COUPONPAY);
            payTypeBean.setPay_amount(bean.getAmount() + "");
            payTypeBean.setPay_extend_id(bean.getId() + "");
            payMap.put(PAY_TYPE_COUPONPAY, payTypeBean);
        } else {
            payMap.remove(PAY_TYPE_COUPONPAY);
        }

        payMap.remove(PAY_TYPE_MONEYPAY);
        payMap.remove(PAY_TYPE_DISCOUNTPAY);
        updatePayPriceDiscount();
    }

    /**
     * 更新支付方式：折扣
     */
    private void updatePayPriceDiscount() {

        // Only a value strictly between 0 and 10 counts as a discount.
        if (is_enable_discount_pay && app_discount > 0 && app_discount < 10) {
            double total = 0;
            // The balance and discount entries were removed by the caller, so total covers the
            // voucher and coupon amounts plus any third-party entry still present.
            for (Map.Entry<String, XTPayTypeBean> entry : payMap.entrySet()) {
                XTPayTypeBean pBean = entry.getValue();
                total = Utils.addDouble(total, Double.parseDouble(pBean.getPay_amount()));
            }
            XTPayTypeBean payTypeBean = new XTPayTypeBean();
            payTypeBean.setPay_code(PAY_TYPE_DISCOUNTPAY);
            // pay_extend_id is cast to int so the request carries no decimal part.
            payTypeBean.setPay_extend_id((int) pay_extend_id + "");
            // When vouchers and coupons already cover the price, the discount is 0.
            if (total >= payPrice) {
                tvDiscountPrice.setText("0.0");
                payTypeBean.setPay_amount(0.0 + "");
            } else {
                // Worked example: payPrice 100, a voucher of 20 and app_discount 8 give a surplus
                // of 80 and a paid share of 80 × 0.8 = 64, so the discount entry is 80 - 64 = 16.
                double surplus_amount = Utils.subDouble(payPrice, total);                                     //此次支付剩余金额
                double discount_price = Utils.mulDouble(surplus_amount, Utils.mulDouble(app_discount, 0.1));  //需要折扣支付金额
                discount_price = Utils.subDouble(surplus_amount, discount_price);
                payTypeBean.setPay_amount(discount_price + "");
                tvDiscountPrice.setText(discount_price + "");
            }
            payMap.put(PAY_TYPE_DISCOUNTPAY, payTypeBean);
        } else {
            payMap.remove(PAY_TYPE_DISCOUNTPAY);
            tvDiscountPrice.setText("0.0");
        }
        // The balance step runs last so that it sees the discount entry.
        updatePayPriceOrder();
    }


    /**
     * 更新支付方式：余额支付
     */
    private void updatePayPriceOrder() {
        // balance must parse as a double here.
        double surplus_balance = Double.parseDouble(balance);        //虚拟币余额
        double total = 0;
        // total includes every entry, including the discount. No stale balance entry is counted,
        // because each path here removed it or never added it.
        for (Map.Entry<String, XTPayTypeBean> entry : payMap.entrySet()) {
            XTPayTypeBean pBean = entry.getValue();
            total = Utils.addDouble(total, Double.parseDouble(pBean.getPay_amount()));
        }
        if (is_enable_order_pay && surplus_balance > 0 && is_order_pay) {
            XTPayTypeBean payTypeBean = new XTPayTypeBean();
            payTypeBean.setPay_code(PAY_TYPE_MONEYPAY);
            payTypeBean.setPay_extend_id("");
            // Continuing the example, 36 of 100 is covered. A balance of 50 makes the balance
            // entry 50 and leaves 14 to pay; a balance of 64 or more makes it 64 and leaves
            // nothing.
            if (total >= payPrice) {
                payTypeBean.setPay_amount(0.0 + "");
                tvOverPayPrice.setText("-￥0.0");
                tvPayPrice.setText("￥0.0");
            } else {
                double surplus_pay = Utils.subDouble(payPrice, total);
                if (surplus_balance >= surplus_pay) {
                    payTypeBean.setPay_amount(surplus_pay + "");
                    tvOverPayPrice.setText("-￥" + surplus_pay);
                    tvPayPrice.setText("￥0.0");
                } else {
                    payTypeBean.setPay_amount(surplus_balance + "");
                    tvOverPayPrice.setText("-￥" + surplus_balance);
                    tvPayPrice.setText("￥" + Utils.subDouble(surplus_pay, surplus_balance));
                }
            }
            Utils.setTextDrawableRight(getResources().getDrawable(getDrawable("xt_wallet_pay_type_check")), tvOverPayPrice);
            payMap.put(PAY_TYPE_MONEYPAY, payTypeBean);
        } else {
            payMap.remove(PAY_TYPE_MONEYPAY);
            tvOverPayPrice.setText("-￥0.0");
            Utils.setTextDrawableRight(getResources().getDrawable(getDrawable("xt_wallet_pay_type_normal")), tvOverPayPrice);
            // Without balance pay, the amount shown is what remains after vouchers, coupons and
            // discount, and it never drops below 0.
            if (total >= payPrice) {
                tvPayPrice.setText("￥0.0");
            } else {
                tvPayPrice.setText("￥" + Utils.subDouble(payPrice, total));
            }
        }
    }

    /**
     * 支付订单
     *
     * @param pay_token 安全密码
     */
    private void pay(String pay_token) {
        LoginUserModel userModel = LoginUserModel.getInstance();
        // A token is required; otherwise nothing is sent and no progress dialog shows.
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
            Map<String, String> map = new HashMap<>();
            map.put("ordernumber", ordernumber);
            map.put("token", userModel.getToken());
            map.put("order_type", "spend");

            List<Map<String, String>> listMap = new ArrayList<>();
            // Each payMap entry becomes one item of the payList JSON; HashMap gives these items no
            // fixed order.
            for (Map.Entry<String, XTPayTypeBean> entry : payMap.entrySet()) {
                XTPayTypeBean payTypeBean = entry.getValue();
                Map<String, String> mp = new HashMap<>();
                mp.put("pay_code", payTypeBean.getPay_code());
                mp.put("pay_amount", payTypeBean.getPay_amount() + "");
                mp.put("pay_extend_id", payTypeBean.getPay_extend_id());
                listMap.add(mp);
            }
            map.put("payList", new Gson().toJson(listMap));
            // pay_token is the typed safe password, or empty when free-password pay applies or
            // only third-party methods were chosen.
            map.put("pay_token", pay_token);

            HttpCom.POST(NetRequestURL.payOrderNew, mNetworkCallback, map, "payOrderNew");

            // The dialog is closed in each of onSuccess, onFailure and onCancelled for
            // payOrderNew.
            if (progressUtils != null) {
                progressUtils.showProgressDialog();
            }
        }
    }

    /**
     * 判断用户是否免密支付
     */
    private void checkFreePassword() {
        LoginUserModel userModel = LoginUserModel.getInstance();
        // The reply goes to analyzeFreePassword, which opens either the picker or the password
        // popup.
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
            Map<String, String> map = new HashMap<>();
            map.put("token", userModel.getToken());
            HttpCom.POST(NetRequestURL.checkFreePassword, mNetworkCallback, map, "checkFreePassword");
        }
    }


    /**
     * 显示对话框
     *
     * @param content 对话框内容
     */
    private void showConfirmDialog(String content) {
        // Used for the missing-phone and missing-password prompts. Confirming opens MenuActivity
        // in a new task and closes this screen, while cancel only dismisses the dialog.
        confirmDialog = new ConfirmDialog.Builder()
                .setContent(content)
                .setTtile("提示")
                .setOnCancleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                    }
                })
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(XTOrderPayActivity.this, MenuActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                    }
                })
                .show(this, getFragmentManager());
    }


    /**
     * 显示安全密码
     */
    private void showSafePassword() {
        // The typed password is passed straight on as the pay token.
        PopupWindowSafePassword popupWindowSafePassword = new PopupWindowSafePassword(this, new SafePasswordCallback() {
            @Override
            public void safePassword(String password) {
                showThirdPartyPay(password);
            }
        });
        popupWindowSafePassword.showAtLocation((View) findViewById(getId("xt_ll_heand_order_pay")), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 显示第三方支付列表
     *
     * @param safePassword 安全密码
     */
    private void showThirdPartyPay(String safePassword) {
        // Sums every entry in payMap to find how much the internal methods already cover.
        double totalPaid = 0;
        for (Map.Entry<String, XTPayTypeBean> entry : payMap.entrySet()) {
            XTPayTypeBean pBean = entry.getValue();
            totalPaid = Utils.addDouble(totalPaid, Double.parseDouble(pBean.getPay_amount()));
        }
        // Any remainder above 0 needs a third-party method; otherwise pay goes out with only the
        // internal entries.
        if (Utils.subDouble(payPrice, totalPaid) > 0) {
            // Captured so the callback charges the remainder as it stood when the picker opened.
            final double ppaid = totalPaid;
            PopupWindowThirdPartyPay popupWindowThirdPartyPay = new PopupWindowThirdPartyPay(XTOrderPayActivity.this, payTypeList, safePassword, new ThirdPartyPayCallback() {
                @Override
                public void thirdPartyPay(XTPayTypeBean payTypeBean, String pay_token) {
                    // Example: with payPrice 100 and 64 covered, this entry is set to 36.
                    payTypeBean.setPay_amount(Utils.subDouble(payPrice, ppaid) + "");
                    String pay_code = payTypeBean.getPay_code();
                    // Removing the other third-party code keeps alipay and wxpay from both sitting
                    // in payMap.
                    if (pay_code.equals(PAY_TYPE_ALIPAY)) {
                        payMap.remove(PAY_TYPE_WXPAY);
                    }
                    if (pay_code.equals(PAY_TYPE_WXPAY)) {
                        payMap.remove(PAY_TYPE_ALIPAY);
                    }
                    payMap.put(payTypeBean.getPay_code(), payTypeBean);
                    pay(pay_token);
                }
            });
            popupWindowThirdPartyPay.showAtLocation((View) findViewById(getId("xt_ll_heand_order_pay")), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            pay(safePassword);
        }
    }


    /**
     * 成功回调
     */
    private void successCallback() {
        // XTPayModel must hold the callback; "1" signals success.
        XTPayModel.Instance().getPck().callback("1");
    }

    /**
     * 失败回调
     */
    private void failCallback() {
        // "0" is sent on back navigation and on payment failure.
        XTPayModel.Instance().getPck().callback("0");
    }

    /**
     * 动态的计算 ListView 的高度
     *
     * @param listView ListView
     */
    public void fixListViewHeight(ListView listView) {
        // Returns without changing the height when the list has no adapter.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) {
            View listViewItem = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height. Rows
            // are inflated fresh, with no recycled view.
            listViewItem.measure(0, 0);
            totalHeight += listViewItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // 注意这里是 listView.getDividerHeight，而不是 listViewItem.getDividerHeight
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        // A fixed height that fits all rows lets the list show every item without scrolling inside
        // itself.
        listView.setLayoutParams(params);
    }

    //===========================网络数据请求===========================================================
    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            try {
                // Tags are compared one by one, and since they differ, each reply matches at most
                // one branch.
                if (tag.equals("createSpendOrderNew")) {
                    analyzeCreateOrder(result);
                }
                // Coupons are requested only after the voucher response has been handled, both
                // here and in onFailure. That way voucherList is already filled when analyzeCoupon
                // decides whether to pre-select a coupon. When vouchers are disabled, initPayType
                // requests them instead.
                if (tag.equals("getVouchersList")) {
                    analyzeVoucher(result);
                    if (is_enable_coupon) {
                        getCoupon();
                    }
                }
                if (tag.equals("getCouponList")) {
                    analyzeCoupon(result);
                }
                if (tag.equals("GetUserInfo")) {
                    analyzeUserInfo(result);
                }
                if (tag.equals("checkFreePassword")) {
                    analyzeFreePassword(result);
                }
                if (tag.equals("payOrderNew")) {
                    // The progress dialog is closed before parsing, so a JSONException cannot
                    // leave it showing.
                    if (progressUtils != null) {
                        progressUtils.closeProgressDialog();
                    }
                    analyzePayOrder(result);
                }

            } catch (JSONException e) {
                // A parse error is only logged; the flow that was waiting on this reply stops
                // there.
                e.printStackTrace();
                LogUtils.logerI(TAG, tag + ":数据解析异常");
            }
        }

        @Override
        public void onFailure(String ex, String tag) {
            LogUtils.logerI(TAG, tag + " onFailure：" + ex);
            // A failed payment drops the third-party entries so the next tap opens the picker
            // again.
            if (tag.equals("payOrderNew")) {
                payMap.remove(PAY_TYPE_ALIPAY);
                payMap.remove(PAY_TYPE_WXPAY);
                if (progressUtils != null) {
                    progressUtils.closeProgressDialog();
                }
            }
            // The voucher row is hidden, and coupons are still requested so the chain goes on.
            if (tag.equals("getVouchersList")) {
                layoutVoucherPay.setVisibility(View.GONE);
                if (is_enable_coupon) {
                    getCoupon();
                }
            }
            if (tag.equals("payOrderNew")) {
                if (progressUtils != null) {
                    progressUtils.closeProgressDialog();
                }
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.logerI(TAG, tag + "请求取消");
            // Only the payment request has a dialog to close on cancel.
            if (tag.equals("payOrderNew")) {
                if (progressUtils != null) {
                    progressUtils.closeProgressDialog();
                }
            }
        }
    };
}
