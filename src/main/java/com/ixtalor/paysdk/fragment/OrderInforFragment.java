/*
 * Shows one spend order's details and lets the user pay for it, cancel it or ask for a refund. The
 * order number arrives through the constructor and the arguments. onResume fetches the detail, so
 * the screen refreshes each time it comes back into view. showOrder fills the text views, stores
 * status and builds orderInfoBean, which the pay button later hands to
 * XTChoosePayActivityRecharge. Both requests share onSuccess and are told apart by tag, and a
 * successful cancel or refund fetches the detail again.
 */
package com.ixtalor.paysdk.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.activity.XTChoosePayActivityRecharge;
import com.ixtalor.paysdk.base.XTBaseFragment;
import com.ixtalor.paysdk.bean.OrderInfoBean;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ResponseCodeUtil;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 订单详情：待支付订单可去支付或取消，成功的订单可申请退款
 */
@SuppressLint("ValidFragment")
public class OrderInforFragment extends XTBaseFragment implements NetWorkCallback {
    private static final String TAG = "OrderInforFragment";

    /**
     * Always taken from the arguments in onCreateView, so it is also set when the system rebuilds
     * the fragment.
     */
    private String ordernumber;
    private TextView tvOrderNumber, tvStatus, tvGameName, tvGoodsName, tvGoodsDetails, tvOrderAmount,
            tvPayAmount, tvCreateTime, tvNickname, tvOperate, tvPay;
    /**
     * 去支付时传给 XTChoosePayActivityRecharge 的 "orderBean"
     */
    private OrderInfoBean orderInfoBean;
    /**
     * Status of the last loaded order; it stays 0 until showOrder runs, and the operate button
     * reads it to choose cancel or refund.
     */
    private int status;

    /**
     * The system uses this constructor when it recreates the fragment; the order number then comes
     * only from the restored arguments.
     */
    public OrderInforFragment() {
    }

    /**
     * The order number is kept in the arguments too, which the system gives back when it rebuilds
     * the fragment through the empty constructor.
     */
    @SuppressLint("ValidFragment")
    public OrderInforFragment(String ordernumber) {
        this.ordernumber = ordernumber;
        Bundle args = new Bundle();
        args.putString("ordernumber", ordernumber);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_order_info"), container, false);
        // Read from the arguments even when the constructor already set the field, so both
        // creation paths behave the same.
        ordernumber = getArguments().getString("ordernumber");
        LinearLayout llBack = view.findViewById(getId("ll_back"));
        tvOrderNumber = view.findViewById(getId("xt_tv_order_number"));
        tvStatus = view.findViewById(getId("xt_tv_order_status"));
        tvGameName = view.findViewById(getId("xt_tv_order_game_name"));
        tvGoodsName = view.findViewById(getId("xt_tv_order_goods_name"));
        tvGoodsDetails = view.findViewById(getId("xt_tv_order_goods_details"));
        tvOrderAmount = view.findViewById(getId("xt_tv_order_amount"));
        tvPayAmount = view.findViewById(getId("xt_tv_order_pay_amount"));
        tvCreateTime = view.findViewById(getId("xt_tv_order_create_time"));
        tvNickname = view.findViewById(getId("xt_tv_order_nickname"));
        tvOperate = view.findViewById(getId("xt_tv_order_operate"));
        tvPay = view.findViewById(getId("xt_tv_order_pay"));

        // Swaps a new OrderListFragment into the activity's frame in place of this detail page,
        // without adding to the back stack.
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 回到订单列表
                getFragmentManager().beginTransaction()
                        .replace(getId("xt_activity_my_order_frame_layout"), new OrderListFragment()).commit();
            }
        });
        // The button is visible only for status 0 or 1 (see showOrder), so any status other than 0
        // here means a successful order.
        tvOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 待支付：取消订单；交易成功：发起退款
                operateOrder(status == 0 ? "cancel" : "refund");
            }
        });
        // Visible only for an unpaid order with at least one goods entry, by which time showOrder
        // has filled orderInfoBean.
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // XTChoosePayActivityRecharge 通过 XTPayModel 的回调（游戏经 patchOrder 注册）报告支付结果
                Intent intent = new Intent(getActivity(), XTChoosePayActivityRecharge.class);
                intent.putExtra("orderBean", orderInfoBean);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 显示订单当前状态（从支付页返回时刷新）
        getOrderDetail();
    }

    private void getOrderDetail() {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        // Without a token no request is sent, and the detail views keep whatever they last showed.
        if (loginUserModel == null || TextUtils.isEmpty(loginUserModel.getToken())) {
            ToastUtil.show(getActivity(), "请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", loginUserModel.getToken());
        params.put("ordernumber", ordernumber);
        // The "getSpendOrderDetail" tag routes the reply to showOrder in onSuccess.
        HttpCom.POST(NetRequestURL.getSpendOrderDetail, this, params, "getSpendOrderDetail");
    }

    private void operateOrder(String type) {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel == null || TextUtils.isEmpty(loginUserModel.getToken())) {
            ToastUtil.show(getActivity(), "请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", loginUserModel.getToken());
        params.put("ordernumber", ordernumber);
        params.put("type", type);
        // The "operateOrder" tag makes onSuccess show a toast and reload the detail.
        HttpCom.POST(NetRequestURL.operateOrder, this, params, "operateOrder");
    }

    /**
     * data 即订单，字段与订单列表的 orderList 条目相同
     */
    private void showOrder(JSONObject order) {
        // Read first, because both the status text and the button visibility below depend on it.
        status = order.optInt("status");
        // A new bean is built on every load, so the pay button always sends the latest details.
        orderInfoBean = new OrderInfoBean();
        orderInfoBean.setOrdernumber(order.optString("ordernumber"));
        orderInfoBean.setGame_name(order.optString("game_name"));
        orderInfoBean.setPayamount(order.optString("payamount"));
        List<OrderInfoBean.OrderGoodsBean> goodsList = new ArrayList<>();
        StringBuilder names = new StringBuilder();
        StringBuilder details = new StringBuilder();
        JSONArray goods = order.optJSONArray("order_goods");
        // A missing order_goods array skips the loop and leaves the goods list empty, which hides
        // the pay button.
        for (int i = 0; goods != null && i < goods.length(); i++) {
            OrderInfoBean.OrderGoodsBean goodsBean = new OrderInfoBean.OrderGoodsBean();
            goodsBean.setName(goods.optJSONObject(i).optString("name"));
            goodsList.add(goodsBean);
            // Entries are joined with newlines in step with the details, so with goods "A" and "B"
            // the names read "A\nB" and each detail line matches its name.
            names.append(i > 0 ? "\n" : "").append(goodsBean.getName());
            details.append(i > 0 ? "\n" : "").append(goods.optJSONObject(i).optString("details"));
        }
        orderInfoBean.setOrder_goods(goodsList);

        tvOrderNumber.setText(orderInfoBean.getOrdernumber());
        tvGameName.setText(orderInfoBean.getGame_name());
        tvGoodsName.setText(names.toString());
        tvGoodsDetails.setText(details.toString());
        tvOrderAmount.setText(order.optString("orderamount"));
        tvPayAmount.setText(orderInfoBean.getPayamount());
        tvCreateTime.setText(order.optString("createtime"));
        tvNickname.setText(order.optString("nickname"));
        // Any status other than 0, 1, 2 or 4 leaves the status text blank.
        switch (status) {
            case 0:
                tvStatus.setText("待支付");
                break;
            case 1:
                tvStatus.setText("交易成功");
                break;
            case 2:
                tvStatus.setText("交易失败");
                break;
            case 4:
                tvStatus.setText("交易关闭");
                break;
            default:
                tvStatus.setText("");
                break;
        }
        tvOperate.setText(status == 0 ? "取消订单" : "申请退款");
        // The operate button appears only for unpaid (0) and successful (1) orders; for every
        // other status it is gone.
        tvOperate.setVisibility(status == 0 || status == 1 ? View.VISIBLE : View.GONE);
        // 去支付需要至少一个商品（XTChoosePayActivityRecharge 取第一个）
        tvPay.setVisibility(status == 0 && goodsList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSuccess(String result, String tag) {
        LogUtils.i(TAG, tag + ":" + result);
        // A reply that arrives after the fragment has detached is ignored, since nothing remains
        // to update.
        if (getActivity() == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            // Code 1001 goes to ResponseCodeUtil; any other code that is not 1 just shows the
            // server msg.
            if (code != 1) {
                if (code == 1001) {
                    ResponseCodeUtil.getInstance().responseDealWith(getActivity(), code, msg);
                } else {
                    ToastUtil.show(getActivity(), msg);
                }
                return;
            }
            if (tag.equals("getSpendOrderDetail")) {
                showOrder(jsonObject.optJSONObject("data"));
            } else if (tag.equals("operateOrder")) {
                ToastUtil.show(getActivity(), "操作成功");
                // Reloading after a cancel or refund picks up the new status, which in turn
                // updates the text and buttons.
                getOrderDetail();
            }
        } catch (JSONException e) {
            // A parse error is only logged; the views keep what they last showed.
            e.printStackTrace();
            LogUtils.e(TAG, tag + ":订单详情解析异常");
        }
    }

    @Override
    public void onFailure(String result, String tag) {
        LogUtils.e(TAG, tag + "--->onFailure" + result);
        // Both requests share this one message, shown only while the fragment is still attached.
        if (getActivity() != null) {
            ToastUtil.show(getActivity(), "网络异常");
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String tag) {
        LogUtils.i(TAG, "onCancelled:");
    }
}
