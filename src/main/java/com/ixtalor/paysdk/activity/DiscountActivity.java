/*
 * Shows the logged-in user's coupons in a pull-to-refresh list, lets a row claim a coupon, and
 * offers a dialog that opens another app. Every request goes through HttpCom.POST with this
 * activity as the callback and a string tag. onSuccess, onFailure and onCancelled switch on that
 * tag: "preferential" replaces the list with page 1, "preferentialMore" appends the next page, and
 * "getCoupon" reports a claim and then reloads page 1. The page counter is shared by initData,
 * which resets it, and loadMore, which raises it. Each request needs a non-empty token from
 * LoginUserModel; without one only a login toast is shown.
 */
package com.ixtalor.paysdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.adapter.DiscountAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.DiscountBean;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.callback.GetCouponsCallback;
import com.ixtalor.paysdk.dialog.ConfirmDialog;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.view.spring.SimpleFooter;
import com.ixtalor.paysdk.view.spring.SimpleHeader;
import com.ixtalor.paysdk.view.spring.SpringView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Description:优惠券界面
 */

public class DiscountActivity extends XTBaseActivity implements NetWorkCallback {
    private static String TAG = "DiscountActivity";
    /**
     * Page sent with the coupon-list request. initData sets it to 1 and loadMore adds one before
     * sending, so after two load-more pulls the request carries page 3. No response handler lowers
     * it again.
     */
    private int page = 1;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    private ListView listView;
    private DiscountAdapter discountAdapter;
    private SpringView springView;
    private TextView tvOpenAPP;
    /**
     * Held in a field so the cancel and confirm listeners, which are built before the dialog
     * exists, can dismiss it. Each showConfirmDialog call replaces it.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Set through the static setContext, so one value is shared by every instance of this screen
     * and outlives any single one.
     */
    private static GameActivity gameActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_discount"));
        // Order matters: initView creates springView, listView and the adapter, which initListener
        // and the replies to initData's request then use.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        layoutNoDataRoot = findViewById(getId("xt_layout_no_data_root"));
        tvNoData = findViewById(getId("xt_tv_no_data"));
        listView = findViewById(getId("xt_discount_list_view"));
        springView = findViewById(getId("xt_spring_view"));
        tvOpenAPP = findViewById(getId("xt_tv_open_app"));
        // Giving the spring view both a header and a footer enables pull-down refresh and pull-up
        // load-more, which are routed through onFreshListener.
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(onFreshListener);
        springView.setHeader(new SimpleHeader(this));
        springView.setFooter(new SimpleFooter(this));
        discountAdapter = new DiscountAdapter(this);
        listView.setAdapter(discountAdapter);
        // The adapter calls back with the coupon a row asks to claim. The claim is posted under
        // the tag getCoupon, and its reply is handled in onSuccess.
        discountAdapter.setGetCouponsCallback(new GetCouponsCallback() {
            @Override
            public void getCoupons(DiscountBean bean) {
                LoginUserModel loginUserModel = LoginUserModel.getInstance();
                if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
                    Map<String, String> params = new HashMap<>();
                    params.put("token", loginUserModel.getToken());
                    // The int id is turned into text by string concatenation, so id 42 is sent as
                    // "42".
                    params.put("coupon_id", bean.getId() + "");
                    HttpCom.POST(NetRequestURL.getCoupon, DiscountActivity.this, params, "getCoupon");
                } else {
                    ToastUtil.show(DiscountActivity.this, "请先登录");
                }
            }
        });
    }

    private void initListener() {
        tvOpenAPP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });
        // Tapping any row, like tapping the open-app text, only offers the open-app dialog.
        // Claiming goes through the adapter callback instead.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showConfirmDialog();
            }
        });
    }


    /**
     * Requests page 1 and resets paging. It runs at start, on pull-down refresh, and after a
     * successful claim so that the claimed coupon's state is fetched again.
     */
    private void initData() {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            page = 1;
            Map<String, String> params = new HashMap<>();
            params.put("token", loginUserModel.getToken());
            params.put("page", page + "");
            HttpCom.POST(NetRequestURL.preferential, this, params, "preferential");
        } else {
            // This toast uses the application context, while the other login toasts use the
            // activity.
            ToastUtil.show(getApplication(), "请先登录");
        }
    }

    private void loadMore() {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            // page is raised before posting, so the "preferentialMore" reply belongs to the new
            // value.
            page++;
            Map<String, String> params = new HashMap<>();
            params.put("token", loginUserModel.getToken());
            params.put("page", page + "");
            HttpCom.POST(NetRequestURL.preferential, this, params, "preferentialMore");
        } else {
            ToastUtil.show(this, "请先登录");
        }

    }

    /**
     * Bridges the SpringView gestures: pull-down reloads from page 1 and pull-up fetches the next
     * page.
     */
    SpringView.OnFreshListener onFreshListener = new SpringView.OnFreshListener() {
        @Override
        public void onRefresh() {
            initData();
        }

        @Override
        public void onLoadmore() {
            loadMore();
        }
    };

    public static void setContext(GameActivity gameActivity) {
        DiscountActivity.gameActivity = gameActivity;
    }

    /**
     * 弹窗提示前往APP查看更多优惠
     */
    private void showConfirmDialog() {
        // The dialog is shown on the parent activity and its fragment manager, so this screen must
        // run embedded in a parent activity; getParent() returns null for a top-level activity.
        confirmDialog = new ConfirmDialog.Builder()
                .setTtile("提示")
                .setContent("前往APP查看更多优惠")
                .setOnCancleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmDialog != null) confirmDialog.dismiss();
                    }
                })
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmDialog != null) confirmDialog.dismiss();
                        // Dismisses the dialog first, then opens the app with a link built by
                        // formatting Utils.mUri with Utils.GAME_DETAILS.
                        Utils.openApp(DiscountActivity.this, String.format(Utils.mUri, Utils.GAME_DETAILS));
                    }
                })
                .show(getParent(), getParent().getFragmentManager());
    }

    @Override
    public void onSuccess(String result, String method) {
        // Ends any refresh or load-more animation for every reply before the tag is checked, so
        // the indicator also stops when parsing fails.
        springView.onFinishFreshAndLoad();
        if (method.equals("getCoupon")) {
            LogUtils.logerI(TAG, "优惠券领取结果：" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optInt yields 0 when code is missing or not numeric, so such replies take the
                // else branch. That branch shows the server's msg, which is an empty string if
                // absent.
                if (jsonObject.optInt("code") == 1) {
                    // Reloading from page 1 refreshes the list after a claim. It also discards any
                    // pages added by load-more.
                    initData();
                    ToastUtil.show(this, "领取优惠券成功");
                } else {
                    ToastUtil.show(this, jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(TAG, method + ":数据解析异常");
            }
        }
        if (method.equals("preferential")) {
            LogUtils.logerI(TAG, "优惠券数据：" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("code") == 1) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // A null or empty data array shows the "no coupons" view rather than an empty
                    // list.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<DiscountBean> data = new ArrayList<>();
                        // Every entry becomes a row: a single entry and a longer list are both
                        // read from index 0, so 5 entries give 5 rows.
                        if (jsonArray.length() == 1) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                DiscountBean discountCouponBean = new DiscountBean();
                                JSONObject dataItem = jsonArray.optJSONObject(i);
                                // Missing fields fall back to optInt's 0 and optString's empty
                                // string. For example, {"id":7,"amount":"5"} gives id 7, amount
                                // "5", stock 0 and name "".
                                discountCouponBean.setId(dataItem.optInt("id"));
                                discountCouponBean.setName(dataItem.optString("name"));
                                discountCouponBean.setAmount(dataItem.optString("amount"));
                                discountCouponBean.setThreshold(dataItem.optString("threshold"));
                                discountCouponBean.setBegintime(dataItem.optInt("begintime"));
                                discountCouponBean.setClosetime(dataItem.optInt("closetime"));
                                discountCouponBean.setStatus(dataItem.optInt("status"));
                                discountCouponBean.setStock(dataItem.optInt("stock"));
                                discountCouponBean.setTotal(dataItem.optInt("total"));
                                discountCouponBean.setRange(dataItem.optString("range"));
                                discountCouponBean.setEndtime(dataItem.optString("endtime"));
                                discountCouponBean.setIs_receive(dataItem.optInt("is_receive"));
                                data.add(discountCouponBean);
                            }
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                DiscountBean discountCouponBean = new DiscountBean();
                                JSONObject dataItem = jsonArray.optJSONObject(i);
                                discountCouponBean.setId(dataItem.optInt("id"));
                                discountCouponBean.setName(dataItem.optString("name"));
                                discountCouponBean.setAmount(dataItem.optString("amount"));
                                discountCouponBean.setThreshold(dataItem.optString("threshold"));
                                discountCouponBean.setBegintime(dataItem.optInt("begintime"));
                                discountCouponBean.setClosetime(dataItem.optInt("closetime"));
                                discountCouponBean.setStatus(dataItem.optInt("status"));
                                discountCouponBean.setStock(dataItem.optInt("stock"));
                                discountCouponBean.setTotal(dataItem.optInt("total"));
                                discountCouponBean.setRange(dataItem.optString("range"));
                                discountCouponBean.setEndtime(dataItem.optString("endtime"));
                                discountCouponBean.setIs_receive(dataItem.optInt("is_receive"));
                                data.add(discountCouponBean);
                            }
                        }
                        // setData replaces the rows shown, so a refresh never stacks onto older
                        // pages. The spring view is shown again in case an earlier empty or error
                        // reply hid it.
                        discountAdapter.setData(data);
                        layoutNoDataRoot.setVisibility(View.GONE);
                        springView.setVisibility(View.VISIBLE);
                    } else {
                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                        tvNoData.setText("暂无可用优惠券");
                        springView.setVisibility(View.GONE);
                    }
                } else {
                    // A non-success code is treated like an empty list and also shows the server's
                    // msg.
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    tvNoData.setText("暂无可用优惠券");
                    springView.setVisibility(View.GONE);
                    ToastUtil.show(this, jsonObject.optString("msg"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(TAG, method + ":数据解析异常");
                // Unparseable JSON shows "数据异常" in place of the list.
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                tvNoData.setText("数据异常");
                springView.setVisibility(View.GONE);
            }
        }
        if (method.equals("preferentialMore")) {
            LogUtils.logerI(TAG, "更多优惠券数据：" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A non-success code on a later page is ignored without any message.
                if (jsonObject.optInt("code") == 1) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<DiscountBean> data = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            DiscountBean discountCouponBean = new DiscountBean();
                            JSONObject dataItem = jsonArray.optJSONObject(i);
                            discountCouponBean.setId(dataItem.optInt("id"));
                            discountCouponBean.setName(dataItem.optString("name"));
                            discountCouponBean.setAmount(dataItem.optString("amount"));
                            discountCouponBean.setThreshold(dataItem.optString("threshold"));
                            discountCouponBean.setBegintime(dataItem.optInt("begintime"));
                            discountCouponBean.setClosetime(dataItem.optInt("closetime"));
                            discountCouponBean.setStatus(dataItem.optInt("status"));
                            discountCouponBean.setStock(dataItem.optInt("stock"));
                            discountCouponBean.setTotal(dataItem.optInt("total"));
                            discountCouponBean.setRange(dataItem.optString("range"));
                            discountCouponBean.setEndtime(dataItem.optString("endtime"));
                            discountCouponBean.setIs_receive(dataItem.optInt("is_receive"));
                            data.add(discountCouponBean);
                        }
                        // addData appends after the rows already shown, so 10 rows from page 1
                        // plus 10 from page 2 give 20 rows.
                        discountAdapter.addData(data);
                    } else {
                        // An empty page only shows a toast. page keeps its raised value, so if
                        // page 2 comes back empty the next pull asks for page 3.
                        ToastUtil.show(this, "已经到底了~");
                    }
                }
            } catch (JSONException e) {
                // A parse error on a later page only prints the stack trace and leaves the list as
                // it was.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(String error, String method) {
        LogUtils.e(TAG, method + "--->:" + error);
        springView.onFinishFreshAndLoad();
        // Only a failed first-page request swaps in the network-error view. A failed claim or
        // load-more only stops the pull indicator and keeps the list visible.
        if (method.equals("preferential")) {
            layoutNoDataRoot.setVisibility(View.VISIBLE);
            tvNoData.setText("网络异常");
            springView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String method) {
        LogUtils.e(TAG, ":取消网络请求");
        springView.onFinishFreshAndLoad();
        // Cancellation is handled like a failure: only a cancelled first-page request shows the
        // network-error view.
        if (method.equals("preferential")) {
            layoutNoDataRoot.setVisibility(View.VISIBLE);
            tvNoData.setText("网络异常");
            springView.setVisibility(View.GONE);
        }
    }
}
