/*
 * Shows a pending order for repayment, fetches the payment methods the server allows for it, lets
 * the user combine vouchers with one third-party method, and submits the mix. onCreate reads the
 * OrderInfoBean extra, fills the header and posts paySubOrder; that reply sets orderNumber and
 * builds payTypeBeans and the list adapter. Picks live in three maps: third-party rows, voucher
 * rows filled from XTChooseVoucherActivity, and mapVoucher, their union, rebuilt after every
 * change and read by the pay button. Paying may first post GetUserInfo and ask for a security
 * password before posting PayOrder; each reply comes back through mNetWorkCallback by tag, and the
 * outcome reaches the host through XTPayModel's callback as "1" or "0".
 */
package com.ixtalor.paysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtalor.paysdk.adapter.PayTypeListAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.OrderInfoBean;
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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 补单
 */
public class XTChoosePayActivityRecharge extends XTBaseActivity implements Serializable {


    private TextView tvBack, tvOrderId, tvCommodityId, tvPrice, tvGameName;
    private ListView payTypeListView;
    private TextView tvPay;

    /**
     * Stays null until analyzeMakeUp fills it; list row positions and the position returned by the
     * voucher picker both index into it.
     */
    private List<PayTypeBean> payTypeBeans;//支付方式列表
    /**
     * Union of the two maps below, rebuilt with clear and putAll after each row click and each
     * voucher result; the pay button and the password dialog read only this map.
     */
    private ConcurrentHashMap<PayTypeBean, List<VoucherBean>> mapVoucher = new ConcurrentHashMap<PayTypeBean, List<VoucherBean>>();//所选支付方式
    /**
     * Each third-party row the user checks is a key here, always mapped to an empty voucher list,
     * since such rows carry no vouchers.
     */
    private ConcurrentHashMap<PayTypeBean, List<VoucherBean>> mapVoucherforthird = new ConcurrentHashMap<PayTypeBean, List<VoucherBean>>();//所选第三方
    /**
     * Voucher rows mapped to the vouchers chosen for them; a row is removed when the picker comes
     * back with nothing chosen, so a key here always has at least one voucher.
     */
    private ConcurrentHashMap<PayTypeBean, List<VoucherBean>> mapVoucherforcoupon = new ConcurrentHashMap<PayTypeBean, List<VoucherBean>>();//所选抵用券
    /**
     * Comes from the paySubOrder reply, not from orderBean; it is sent with PayOrder and passed to
     * the voucher picker and the list adapter.
     */
    private String orderNumber = "";
    /**
     * Both request codes are compared in onActivityResult to tell the voucher picker's result from
     * the payment screen's result.
     */
    private static int START_ACTIVITY_CODE = 101;//选择代金券返回码
    private static int START_PAY_ACTIVITY_CODE = 201;//支付结果返回码
    private static String TAG = XTChoosePayActivityRecharge.class.getSimpleName();
    private PayTypeListAdapter payTypeAdapter;//支付方式适配器

    private Context mContext;
    private OrderInfoBean orderBean;
    /**
     * Starts at the order's pay amount and drops to what is left after vouchers, floored at 0;
     * while it is 0, third-party rows cannot be checked.
     */
    private double payPrice;//应支付金额
    /**
     * token and uid are re-read from the login singletons in initData and payProcess; getUserInfo
     * uses whatever those calls stored.
     */
    private String token = "";
    private String uid = "";
    private ProgressUtils progressUtils;
    private long lastClickTime = 0;
    private ConfirmDialog confirmDialog;//提示
    private InputPasswordDialog inputPasswordDialog;//输入安全密码

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initData reads the order number from the
        // orderBean that initView loads.
        setContentView(getLayout("xt_activity_choose_pay_recharge"));
        mContext = this;
        progressUtils = new ProgressUtils(XTChoosePayActivityRecharge.this);
        initView();
        initListener();
        initData();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        tvBack = findViewById(getId("xt_order_tv_back"));
        tvOrderId = findViewById(getId("xt_order_tv_order_id"));
        tvCommodityId = findViewById(getId("xt_order_tv_commodity_id"));
        tvPrice = findViewById(getId("xt_order_tv_price"));
        tvGameName = findViewById(getId("xt_order_tv_game_name"));
        payTypeListView = findViewById(getId("xt_order_list_view"));
        tvPay = findViewById(getId("xt_order_tv_pay"));

        // The orderBean extra is required, and its pay amount must be a numeric string, since it
        // is parsed here and reused in onActivityResult.
        orderBean = (OrderInfoBean) getIntent().getSerializableExtra("orderBean");
        payPrice = Double.parseDouble(orderBean.getPayamount());

        tvOrderId.setText("订单号：" + orderBean.getOrdernumber());
        // Only the first goods entry is shown, so the order must carry at least one.
        OrderInfoBean.OrderGoodsBean orderGoodsBean = orderBean.getOrder_goods().get(0);
        tvCommodityId.setText(orderGoodsBean.getName());
        tvPrice.setText("￥" + orderBean.getPayamount());
        tvGameName.setText(orderBean.getGame_name());
        // The double is concatenated as is, so 12.5 shows as "￥12.5去支付" and a whole 12 as
        // "￥12.0去支付".
        tvPay.setText("￥" + payPrice + "去支付");
    }

    /**
     * 初始化点击事件与回调
     */
    private void initListener() {
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 1000 ms of the last accepted tap are ignored. lastClickTime only moves on
                // an accepted tap, which keeps a double tap from sending PayOrder twice.
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    lastClickTime = System.currentTimeMillis();
                    // An empty union means no row is picked, so the method toast is shown and
                    // nothing is sent.
                    if (mapVoucher != null && mapVoucher.size() > 0) {
                        // checkPayType shows its own toast when two picks share a pay_type; the
                        // result is only acted on after the price check.
                        boolean isRightPayType = checkPayType(mapVoucher);
                        // While money is left after vouchers, a third-party row must be among the
                        // picks: with an order of 30 and vouchers worth 10, payPrice is 20 and
                        // vouchers alone are refused.
                        if (payPrice > 0) {
                            boolean isRightPrice = checkPrice(mapVoucher);
                            if (!isRightPrice) {
                                ToastUtil.show(mContext, "抵用券金额不足,请选择第三方支付");
                                return;
                            }
                        }
                        if (isRightPayType) {
                            // Any voucher row in the picks needs the security password, so the
                            // user's phone and password status are fetched first; without vouchers
                            // the order is posted straight away.
                            boolean isNeedPwd = securityCode(mapVoucher);
                            if (isNeedPwd) {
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
                // The holder is the tag the adapter sets on each row view; its checkbox is toggled
                // here by hand.
                PayTypeListAdapter.PayTypeListHolder holder = (PayTypeListAdapter.PayTypeListHolder) view.getTag();
                PayTypeBean payTypeBean = payTypeBeans.get(position);
                // has_choose 1 marks a voucher row that opens the picker, 0 a third-party row
                // toggled in place; any other value leaves the click without effect.
                int has_choose = Integer.parseInt(payTypeBean.getHas_choose());
                if (has_choose == 1) {
                    List<VoucherBean> voucherBeanList = mapVoucherforcoupon.get(payTypeBean);
                    // The current vouchers for this row go along so the picker can show them as
                    // chosen; its answer returns to onActivityResult under START_ACTIVITY_CODE.
                    startActivityForResult(new Intent(XTChoosePayActivityRecharge.this, XTChooseVoucherActivity.class)
                                    .putExtra("position", position)
                                    .putExtra("orderNumber", orderNumber)
                                    .putExtra("payTypeBean", payTypeBean)
                                    .putExtra("max_choose_num", payTypeBean.getMax_choose_num())
                                    .putExtra("voucherBeans", (Serializable) voucherBeanList)
                                    .putExtra("sub_type", payTypeBean.getPay_code())
                            , START_ACTIVITY_CODE);
                } else if (has_choose == 0) {
                    // A third-party row can only be picked while some amount is left to pay.
                    if (payPrice > 0) {
                        // With no third-party pick yet, the row simply toggles between picked and
                        // not.
                        if (mapVoucherforthird.size() == 0) {
                            if (holder.cbPayTypeCheckBox.isChecked()) {
                                holder.cbPayTypeCheckBox.setChecked(false);
                                mapVoucherforthird.remove(payTypeBean);
                            } else {
                                holder.cbPayTypeCheckBox.setChecked(true);
                                // The third-party method is set to pay the whole remainder, stored
                                // as the string form of payPrice.
                                payTypeBean.setPay_amount(payPrice + "");
                                mapVoucherforthird.put(payTypeBean, new ArrayList<VoucherBean>());
                            }
                        } else {
                            Set<PayTypeBean> beans = mapVoucherforthird.keySet();
                            // The clicked row is toggled once: by the selected entry of its own
                            // type if there is one (the row itself when checked), else after the
                            // loop.
                            boolean sameType = false;
                            for (PayTypeBean typeBean : beans) {
                                String pay_type = typeBean.getPay_type();
                                if (payTypeBean.getPay_type().equals(pay_type)) {
                                    sameType = true;
                                    if (holder.cbPayTypeCheckBox.isChecked()) {
                                        holder.cbPayTypeCheckBox.setChecked(false);
                                        mapVoucherforthird.remove(payTypeBean);
                                    } else {
                                        // Another row of the same pay_type is already picked, so
                                        // this unchecked row stays unchecked; with rows A1 and A2
                                        // of type A, picking A1 and then tapping A2 only shows the
                                        // toast.
                                        holder.cbPayTypeCheckBox.setChecked(false);
                                        ToastUtil.show(XTChoosePayActivityRecharge.this, "请先取消同类型的支付方式");
                                    }
                                    break;
                                }
                            }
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
                        // When vouchers cover everything, the row is forced off and disabled.
                        holder.cbPayTypeCheckBox.setChecked(false);
                        holder.cbPayTypeCheckBox.setEnabled(false);
                    }
                    // Only third-party clicks rebuild the union here; voucher rows rebuild it in
                    // onActivityResult once the picker returns.
                    mapVoucher.clear();
                    mapVoucher.putAll(mapVoucherforthird);
                    mapVoucher.putAll(mapVoucherforcoupon);
                }
            }
        });


        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving this screen reports failure "0" to the host callback.
                XTChoosePayActivityRecharge.this.finish();
                failCallback();
            }
        });

    }

    private void initData() {
        LoginUserModel user = LoginUserModel.getInstance();
        token = user.getToken();
        LoginSubUserModel subUserModel = LoginSubUserModel.getInstance();
        uid = subUserModel.getUid();
        // Without a token and uid only a toast appears, and the method list stays empty.
        if (token != null && uid != null && !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("token", token);
            paramsMap.put("order_type", "spend");
            paramsMap.put("ordernumber", orderBean.getOrdernumber());
            // The reply is routed by its tag "paySubOrder" to analyzeMakeUp.
            HttpCom.POST(NetRequestURL.paySubOrder, mNetWorkCallback, paramsMap, "paySubOrder");
        } else {
            ToastUtil.show(XTChoosePayActivityRecharge.this, "用户未登录");
        }

    }


    /**
     * 订单支付
     */
    private void payProcess(Map<PayTypeBean, List<VoucherBean>> map) {
        LoginUserModel userModel = LoginUserModel.getInstance();
        // Credentials are read again so the request uses the login state current at pay time.
        token = userModel.getToken();
        LoginSubUserModel subUserModel = LoginSubUserModel.getInstance();
        uid = subUserModel.getUid();
        if (token != null && uid != null && !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
            if (map != null && map.size() > 0) {
                Map<String, String> paramsMap = new HashMap<>();
                // The order number from the paySubOrder reply is sent, not the one in orderBean.
                paramsMap.put("ordernumber", orderNumber);  //订单号
                paramsMap.put("token", userModel.getToken());
                paramsMap.put("order_type", "spend");

                List<Map<String, String>> listMap = new ArrayList<>();
                Set<PayTypeBean> beans = map.keySet();
                // Each picked method becomes one payList entry with its code, amount and voucher
                // ids.
                for (PayTypeBean bean : beans) {
                    int has_choose = Integer.parseInt(bean.getHas_choose());
                    if (has_choose == 1) {//抵用券需要加安全密码
                        // pay_password is a single top-level field, so with several voucher rows
                        // the last one iterated sets it; the dialog gives them all the same value.
                        paramsMap.put("pay_password", bean.getSecondaryPwd());
                    }
                    List<VoucherBean> voucherBeans = map.get(bean);
                    String pay_extend_id = "";
                    // Voucher ids are joined with commas, for example ids 5, 8 and 13 give
                    // "5,8,13"; third-party rows have no vouchers and send an empty string.
                    if (voucherBeans != null && voucherBeans.size() > 0) {
                        for (int i = 0; i < voucherBeans.size(); i++) {
                            if (i == 0) {
                                pay_extend_id = voucherBeans.get(i).getId() + "";
                            } else {
                                pay_extend_id += "," + voucherBeans.get(i).getId();
                            }
                        }
                    }
                    Map<String, String> tempMap = new HashMap<>();
                    tempMap.put("pay_code", bean.getPay_code());
                    tempMap.put("pay_amount", bean.getPay_amount() + "");
                    tempMap.put("pay_extend_id", pay_extend_id);
                    listMap.add(tempMap);
                }
                // The entry list is sent as one JSON string built by Gson rather than as separate
                // form fields.
                paramsMap.put("payList", new Gson().toJson(listMap));
                HttpCom.POST(NetRequestURL.payOrder, mNetWorkCallback, paramsMap, "PayOrder");
                if (progressUtils != null) {
                    // The progress dialog is closed in both onSuccess and onFailure under the
                    // PayOrder tag.
                    progressUtils.showProgressDialog();
                }
            } else {
                LogUtils.i(TAG, "请选择支付方式");
            }
        } else {
            ToastUtil.show(XTChoosePayActivityRecharge.this, "用户未登录");
        }
    }

    /**
     * 判断是否需要安全密码
     */
    private boolean securityCode(Map<PayTypeBean, List<VoucherBean>> payTypeBeanListMap) {
        // Returns true on the first picked key whose has_choose is above 0, which in this screen
        // means a voucher row; has_choose must parse as an integer.
        boolean need = false;
        Set<PayTypeBean> beans = payTypeBeanListMap.keySet();
        for (PayTypeBean bean : beans) {
            int has_choose = Integer.parseInt(bean.getHas_choose());
            if (has_choose > 0) {
                need = true;
                break;
            }
        }
        return need;
    }


    /**
     * 判断是否选择了同类型的支付方式
     */

    private boolean checkPayType(Map<PayTypeBean, List<VoucherBean>> map) {
        // Collects pay_type values in order; the second time a value appears, a toast is shown and
        // false returned, so picks of types A and A fail while A and B pass.
        List<String> paytypes = new ArrayList<>();
        Set<PayTypeBean> payTypeBeans = map.keySet();
        for (PayTypeBean bean : payTypeBeans) {
            String pay_type = bean.getPay_type();
            if (!paytypes.contains(pay_type)) {
                paytypes.add(pay_type);
            } else {
                ToastUtil.show(mContext, "同一类型支付方式只能选一种");
                return false;
            }
        }
        return true;
    }

    /**
     * 判断是否选择了第三方支付（抵用券金额不足时需要）
     * true 已选第三方支付
     * false 未选第三方支付
     */
    private boolean checkPrice(Map<PayTypeBean, List<VoucherBean>> map) {
        // Despite the variable name, this returns true once any picked row has has_choose 0,
        // meaning a third-party method is there to pay the remainder.
        boolean enough = false;
        Set<PayTypeBean> beans = map.keySet();
        for (PayTypeBean bean : beans) {
            int has_choose = Integer.parseInt(bean.getHas_choose());
            if (has_choose == 0) {
                enough = true;
                break;
            }
        }
        return enough;
    }


    /**
     * 绑定手机，去重置密码
     */

    private void showConfirmDialog(String content) {
        // Shown when the phone is not bound or no security password is set; cancel only closes it,
        // while confirm opens MenuActivity in a new task and finishes this screen.
        confirmDialog = new ConfirmDialog.Builder()
                .setContent(content)
                .setTtile("提示")
                .setOnCancleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                    }
                })
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, MenuActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        finish();
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                    }
                }).show(mContext, getFragmentManager());
    }

    /**
     * 使用代金券需要加安全密码
     */
    private void showInputSecondaryPwd() {
        // Input of at least 6 characters is copied onto every voucher row in the union before
        // paying; shorter or empty input shows a format toast and leaves the dialog open.
        inputPasswordDialog = new InputPasswordDialog.Builder()
                .setInputPasswordCallback(new InputPasswordCallback() {
                    @Override
                    public void inptuPassword(String secondPassword) {
                        if (!TextUtils.isEmpty(secondPassword) && secondPassword.length() >= 6) {
                            Set<PayTypeBean> beans = mapVoucher.keySet();
                            for (PayTypeBean bean : beans) {
                                if (Integer.parseInt(bean.getHas_choose()) > 0) {
                                    bean.setSecondaryPwd(secondPassword);
                                }
                            }
                            payProcess(mapVoucher);
                            if (inputPasswordDialog != null) {
                                inputPasswordDialog.dismiss();
                            }
                        } else {
                            ToastUtil.show(mContext, "安全密码格式错误");
                        }
                    }
                }).show(mContext, getFragmentManager());
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Uses the token and uid stored by initData or payProcess rather than reading the
        // singletons again.
        if (token != null && uid != null && !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {

            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            // The reply goes by the tag "GetUserInfo" to analyzeUserInfo, which decides which
            // dialog to show.
            HttpCom.POST(NetRequestURL.getUserInfo, mNetWorkCallback, map, "GetUserInfo");
        } else {
            LogUtils.e(TAG, "用户未登录");
            ToastUtil.show(mContext, "用户未登录");
        }
    }

    /**
     * 解析补单数据
     */

    private void analyzeMakeUp(String data) {
        // On code 1 the order number is read from data.order and one PayTypeBean is built per
        // payList element; any other code shows the server's msg.
        LogUtils.i(TAG, "补单返回数据 :" + data);
        try {
            JSONObject object = new JSONObject(data);
            int code = object.optInt("code");
            if (code == 1) {
                JSONObject dataObject = object.optJSONObject("data");
                JSONObject orderObject = dataObject.optJSONObject("order");
                orderNumber = orderObject.optString("ordernumber");
                JSONArray jsonArray = dataObject.optJSONArray("payList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    payTypeBeans = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject payJsonObject = jsonArray.optJSONObject(i);
                        PayTypeBean payTypeBean = new PayTypeBean();
                        payTypeBean.setPay_code(payJsonObject.optString("pay_code"));
                        payTypeBean.setPay_code_name(payJsonObject.optString("pay_code_name"));
                        payTypeBean.setPay_type(payJsonObject.optString("pay_type"));
                        payTypeBean.setMust_pwd(payJsonObject.optString("must_pwd"));
                        payTypeBean.setHas_choose(payJsonObject.optString("has_choose"));
                        payTypeBean.setMax_choose_num(payJsonObject.optString("max_choose_num"));
                        payTypeBean.setIcon(payJsonObject.optString("icon"));
                        payTypeBean.setTotal(payJsonObject.optInt("total"));
                        // The row label starts as the count of usable vouchers, for example total
                        // 3 gives "3张可使用劵"; onActivityResult replaces it with the chosen count.
                        payTypeBean.setStrSelect(payTypeBean.getTotal() + "张可使用劵");
                        payTypeBeans.add(payTypeBean);
                    }
                    // The adapter is built only once the methods arrive, which is why row clicks
                    // rely on payTypeBeans being set.
                    payTypeAdapter = new PayTypeListAdapter(this, payTypeBeans, orderNumber);
                    payTypeListView.setAdapter(payTypeAdapter);
                } else {
                    ToastUtil.show(XTChoosePayActivityRecharge.this, "没有可支付方式");
                }

            } else {
                ToastUtil.show(XTChoosePayActivityRecharge.this, object.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "补单数据解析异常");
        }
    }

    /**
     * 解析用户信息数据
     */
    private void analyzeUserInfo(String data) {
        LogUtils.i(TAG, "用户信息数据:" + data);
        try {
            JSONObject object = new JSONObject(data);
            // Phone binding is checked before the password: with a mobile set and has_password 0
            // the set-password prompt appears; only has_password 1 opens the password dialog.
            JSONObject dataObject = object.optJSONObject("data");
            int code = object.optInt("code");
            if (code == 1) {
                JSONObject userInfoObject = dataObject.optJSONObject("userInfo");
                String mobileStr = userInfoObject.optString("mobile");
                int hasPassword = userInfoObject.optInt("has_password");
                if (TextUtils.isEmpty(mobileStr)) {
                    showConfirmDialog("还未绑定手机号，现在去绑定？");
                } else if (hasPassword == 1) {
                    showInputSecondaryPwd();
                } else {
                    showConfirmDialog("还未设置安全密码，现在去设置？");
                }
            } else {
                String msg = object.optString("msg");
                // Only code 1001 is handed to ResponseCodeUtil; other failure codes are just
                // logged.
                if (code == 1001) {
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
     * 解析订单支付数据
     */

    private void analyzePayOrder(String data) {

        // data is an array of name and result pairs; only entries whose result is not the string
        // "true" need further action, so they are collected as PayInfo items.
        LogUtils.i(TAG, "订单支付请求返回数据:" + data);
        try {
            JSONObject object = new JSONObject(data);
            int code = object.optInt("code");
            //msg 支付消息提示
            JSONArray jsonArray = object.optJSONArray("data");
            if (code == 1) {
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<PayInfo> payInfos = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject infoObject = jsonArray.optJSONObject(i);
                        if (infoObject != null) {
                            String name = infoObject.optString("name");
                            String result = infoObject.optString("result");
                            if (!result.equals("true")) {
                                PayInfo payInfo = new PayInfo();
                                payInfo.setName(name);
                                payInfo.setResult(result);
                                payInfos.add(payInfo);
                            }
                        }
                    }
                    // If any part still needs action, the list goes to XTPayActivity and its
                    // answer returns under START_PAY_ACTIVITY_CODE; if every entry reported
                    // "true", success is sent to the host and the screen closes.
                    if (!payInfos.isEmpty() && payInfos.size() > 0) {
                        Intent intent = new Intent(XTChoosePayActivityRecharge.this, XTPayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("payUrlList", (Serializable) payInfos);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, START_PAY_ACTIVITY_CODE);
                    } else {
                        successCallback();
                        XTChoosePayActivityRecharge.this.finish();
                    }
                } else {
                    // Code 1 with an empty data array is treated as a failure, as is any other
                    // code.
                    failCallback();
                    ToastUtil.show(XTChoosePayActivityRecharge.this, object.optString("msg"));
                }


            } else {
                failCallback();
                ToastUtil.show(XTChoosePayActivityRecharge.this, object.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "支付结果解析异常");
        }
    }

    /**
     * One callback serves all three requests; the tag strings must match those passed to
     * HttpCom.POST exactly, or a reply is dropped.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String data, String tag) {
            //请求成功
            LogUtils.i(TAG, tag + ":请求成功:" + data);
            if (tag.equals("paySubOrder")) {//补单
                analyzeMakeUp(data);
            }
            if (tag.equals("GetUserInfo")) {//获取用户信息
                analyzeUserInfo(data);
            }

            if (tag.equals("PayOrder")) {//支付
                // The progress dialog is closed before parsing so it is gone whichever branch the
                // reply takes.
                if (progressUtils != null) {
                    progressUtils.closeProgressDialog();
                }
                analyzePayOrder(data);
            }

        }

        @Override
        public void onFailure(String msg, String tag) {
            //请求失败
            if (tag.equals("paySubOrder")) {//补单
                ToastUtil.show(XTChoosePayActivityRecharge.this, "网络异常");
                LogUtils.i(TAG, "onFailure:  补单失败:" + msg);
            }
            if (tag.equals("GetUserInfo")) {//获取用户信息
                ToastUtil.show(XTChoosePayActivityRecharge.this, "网络异常");
                LogUtils.i(TAG, "onFailure:  获取个人信息失败:" + msg);
            }
            // A network failure on payment only shows a toast and logs; no host callback is sent
            // and the screen stays open.
            if (tag.equals("PayOrder")) {//支付
                if (progressUtils != null) {
                    progressUtils.closeProgressDialog();
                }
                ToastUtil.show(XTChoosePayActivityRecharge.this, "网络异常");
                LogUtils.i(TAG, "onFailure:  支付失败:" + msg);
            }
        }

        // Cancelled requests are only logged; for PayOrder the progress dialog is not closed here.
        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            //取消
            LogUtils.i(TAG, tag + "---onCancelled:");
        }
    };

    /**
     * 支付成功回调
     */
    private void successCallback() {
        // Success is reported as "1" through the callback object held by XTPayModel.
        XTPayModel.Instance().getPck().callback("1");
    }

    /**
     * 支付失败回调
     */
    private void failCallback() {
        // Failure is reported as "0" through the same callback object.
        XTPayModel.Instance().getPck().callback("0");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == START_ACTIVITY_CODE) {
            // Result code 1 means the picker returned a choice; position echoes the value sent
            // with the request.
            if (resultCode == 1) {
                int position = data.getIntExtra("position", -1);
                ArrayList<VoucherBean> voucherBeans = (ArrayList<VoucherBean>) data.getSerializableExtra("voucher_info");
                PayTypeBean payTypeBean = payTypeBeans.get(position);
                // A non-empty choice replaces the row's vouchers and sets its label to the chosen
                // count; an empty one drops the row and restores the usable-count label.
                if (voucherBeans != null && voucherBeans.size() > 0) {
                    payTypeBean.setStrSelect("选中" + voucherBeans.size() + "张劵");
                    mapVoucherforcoupon.put(payTypeBean, voucherBeans);
                } else {
                    payTypeBean.setStrSelect(payTypeBean.getTotal() + "张可使用劵");
                    mapVoucherforcoupon.remove(payTypeBean);
                }
                double couponPrice = totalAmount(mapVoucherforcoupon);
                // The remainder is the order amount less all chosen voucher money: with an order
                // of 50 and vouchers of 20 and 10 it is 20, so third-party rows stay enabled with
                // pay_amount 20; vouchers of 60 give a negative value and the else branch.
                double thirdPrice = Double.parseDouble(orderBean.getPayamount()) - couponPrice;
                if (Utils.getFormat(thirdPrice) > 0) {
                    payPrice = Utils.getFormat(thirdPrice);
                    for (int i = 0; i < payTypeBeans.size(); i++) {
                        PayTypeBean typeBean = payTypeBeans.get(i);
                        int has_choose = Integer.parseInt(typeBean.getHas_choose());
                        if (has_choose <= 0) {
                            typeBean.setEnabled(true);
                            // Every third-party row gets the new remainder as its amount,
                            // including rows already picked, so the amount sent always matches
                            // payPrice.
                            typeBean.setPay_amount(payPrice + "");
                        }
                    }
                } else {
                    payPrice = 0;
                    for (int i = 0; i < payTypeBeans.size(); i++) {
                        PayTypeBean typeBean = payTypeBeans.get(i);
                        int has_choose = Integer.parseInt(typeBean.getHas_choose());
                        // When vouchers cover the whole amount, rows with has_choose 0 or below
                        // are disabled and dropped from the third-party selection.
                        if (has_choose <= 0) {
                            typeBean.setEnabled(false);
                            mapVoucherforthird.remove(typeBean);
                        }
                    }
                }
                // The union is rebuilt so the pay button sees both the voucher change and any
                // third-party rows dropped above.
                mapVoucher.clear();
                mapVoucher.putAll(mapVoucherforcoupon);
                mapVoucher.putAll(mapVoucherforthird);
                tvPay.setText("￥" + payPrice + "去支付");
                // The adapter redraws rows with the new labels and enabled states.
                payTypeAdapter.refreshData(payTypeBeans);
            }
        }

        if (requestCode == START_PAY_ACTIVITY_CODE) {
            // Only result code 666 with pay_result "1" closes this screen; any other result leaves
            // it open so the user can pay again.
            if (resultCode == 666) {
                String payResult = data.getStringExtra("pay_result");
                if (payResult.equals("1")) {
                    XTChoosePayActivityRecharge.this.finish();
                }
            }
        }
    }

    /**
     * Sums getMoney over the vouchers of rows with has_choose above 0; two vouchers of 5.0 and 3.5
     * give 8.5, and an empty map gives 0.
     */
    private double totalAmount(ConcurrentHashMap<PayTypeBean, List<VoucherBean>> voucherMap) {
        double sumPrice = 0;
        Set<PayTypeBean> beans = voucherMap.keySet();
        for (PayTypeBean bean : beans) {
            int has_choose = Integer.parseInt(bean.getHas_choose());
            if (has_choose > 0) {
                List<VoucherBean> beanList = voucherMap.get(bean);
                if (beanList != null && beanList.size() > 0) {
                    for (int i = 0; i < beanList.size(); i++) {
                        VoucherBean voucherBean = beanList.get(i);
                        sumPrice += voucherBean.getMoney();
                    }
                }
            }
        }
        return sumPrice;
    }


}
