/*
 * Shows the signed-in user's spend orders as a paged list with pull-to-refresh and
 * pull-to-load-more. onCreateView builds the config store, the views and the listeners, then asks
 * for page 1. The shared onFreshListener sends a pull down to initData, which resets page to 1,
 * and a pull up to loadMore, which moves page forward. Both post to the same endpoint through
 * getOrderCallback, which uses the where tag to either replace or append to spendOrderList and the
 * adapter. Tapping a row swaps this fragment for a detail fragment built from that row's order
 * number.
 */
package com.ixtalor.paysdk.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.activity.MyOrderListdActivity;
import com.ixtalor.paysdk.adapter.OrderListAdapter;
import com.ixtalor.paysdk.base.XTBaseFragment;
import com.ixtalor.paysdk.bean.SpendOrderBean;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.ConfigUtils;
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
 * 订单列表布
 */

public class OrderListFragment extends XTBaseFragment {
    private static final String TAG = "OrderListFragment";
    private Context mContext;
    private LinearLayout llBack;
    private SpringView springView;
    private ListView listView;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;

    /**
     * Number of the last page requested. initData sets it to 1, loadMore adds one before posting,
     * and a failed load-more takes one away again.
     */
    private int page = 1;
    private OrderListAdapter spendOrderAdapter;
    /**
     * Holds the same orders, in the same order, as the adapter was given. Row clicks index into
     * it, so each change here must match the list handed to the adapter.
     */
    private List<SpendOrderBean> spendOrderList =new ArrayList<>();

    private RelativeLayout rl_cop_hint;
    private ImageView iv_close_cop_hint;
    private FragmentManager manager;
    private ConfigUtils mConfigUtils;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Settings are created before initView because initView reads the hint flag from them.
        // Listeners come after the views exist, and the first request comes last.
        View view = inflater.inflate(getLayout("xt_fragment_order_list"), container, false);
        mContext = getActivity();
        mConfigUtils = new ConfigUtils(mContext);
        initView(view);
        initListener();
        initData();
        return view;
    }

    /**
     * One listener serves both gestures. A pull down reloads from page 1, and a pull up asks for
     * the next page.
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

    private void initView(View view) {
        llBack = view.findViewById(getId("ll_back"));
        springView = view.findViewById(getId("xt_recharge_spinner"));
        listView = view.findViewById(getId("xt_recharge_list_view"));
        layoutNoDataRoot = view.findViewById(getId("xt_layout_no_data_root"));
        tvNoData = view.findViewById(getId("xt_tv_no_data"));
        iv_close_cop_hint = view.findViewById(getId("xt_iv_close_cop_hint"));
        rl_cop_hint = view.findViewById(getId("xt_rl_cop_hint"));

        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(onFreshListener);
        //设置手动导入头布局
        springView.setHeader(new SimpleHeader(mContext));
        //设置手动导入底布局
        springView.setFooter(new SimpleFooter(mContext));

        spendOrderAdapter = new OrderListAdapter(mContext);
        listView.setAdapter(spendOrderAdapter);

        // Kept for row clicks, which replace this fragment inside the host's container.
        manager = getFragmentManager();

        // The banner shows when nothing is stored, or when the stored value differs from
        // Utils.getDataYMD for the current time. It stays hidden only while the two strings match.
        String hint =mConfigUtils.getString("order_cop_hint","");
        if(TextUtils.isEmpty(hint)){
            rl_cop_hint.setVisibility(View.VISIBLE);
        }else if(hint.equals(Utils.getDataYMD(System.currentTimeMillis()))){
            rl_cop_hint.setVisibility(View.GONE);
        }else{
            rl_cop_hint.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        iv_close_cop_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the getDataYMD string for now, so initView keeps the banner hidden until
                // that string changes.
                mConfigUtils.put("order_cop_hint",Utils.getDataYMD(System.currentTimeMillis()));
                rl_cop_hint.setVisibility(View.GONE);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(spendOrderList !=null){
                    // Position i from the list view matches the index in spendOrderList, because
                    // both were filled from the same parsed list.
                    String ordernumber =spendOrderList.get(i).getOrdernumber();
                    LogUtils.i(TAG,ordernumber);
                    FragmentTransaction transaction=manager.beginTransaction();
                    // replace is committed without addToBackStack, so the detail fragment takes
                    // this list's place in the container and no back-stack entry returns to it.
                    transaction.replace(getId("xt_activity_my_order_frame_layout"),new OrderInforFragment(ordernumber));
                    transaction.commit();
                }else {
                    LogUtils.e(TAG,"error:spendOrderList is null!");
                }
            }
        });

        // The host must be MyOrderListdActivity, or the cast throws ClassCastException.
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MyOrderListdActivity) getActivity()).closeOrderActivity();
            }
        });
    }

    private void initData() {
        // A refresh always restarts paging, so the next loadMore asks for page 2.
        page = 1;//页码重置为1
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        LoginSubUserModel loginSubUserModel =LoginSubUserModel.getInstance();
        // A request is sent only when there is both a token and a sub-user uid. Otherwise a login
        // toast is shown and nothing is posted.
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken()) &&
        loginSubUserModel != null && !android.text.TextUtils.isEmpty(loginSubUserModel.getUid())) {
            Map<String, String> params = new HashMap<>();
            params.put("token", loginUserModel.getToken());
            params.put("page", page + "");
            params.put("user_play",loginSubUserModel.getUid());
            params.put("order_type","1");
            // The where tag "getSpendOrder" tells getOrderCallback to replace the list rather than
            // append to it.
            HttpCom.POST(NetRequestURL.getSpendOrder, getOrderCallback, params, "getSpendOrder");
        } else {
            ToastUtil.show(mContext, "请先登录");
        }
    }

    private void loadMore() {
        // page is raised before the request. Example: with pages 1 and 2 loaded, page is 2, this
        // call sends 3, and a failure in onFailure sets it back to 2.
        page += 1;
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        LoginSubUserModel loginSubUserModel =LoginSubUserModel.getInstance();
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken()) &&
                loginSubUserModel != null && !android.text.TextUtils.isEmpty(loginSubUserModel.getUid())) {
            Map<String, String> params = new HashMap<>();
            params.put("token", loginUserModel.getToken());
            params.put("page", page + "");
            params.put("user_play",loginSubUserModel.getUid());
            params.put("order_type","1");
            // Same parameters as initData except page. The tag "getSpendOrderLoadMore" makes the
            // callback append.
            HttpCom.POST(NetRequestURL.getSpendOrder, getOrderCallback, params, "getSpendOrderLoadMore");
        } else {
            ToastUtil.show(mContext, "请先登录");
        }
    }

    NetWorkCallback getOrderCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String where) {
            // Stops the header or footer animation first, so it ends whichever branch follows.
            springView.onFinishFreshAndLoad();
            LogUtils.i(TAG, "订单列表数据：" + result);
            if (where.equals("getSpendOrder")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt gives 0 when "code" is missing, so a response without it counts as
                    // not successful.
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    if (code == 1) {
                        JSONObject jb = jsonObject.optJSONObject("data");
                        JSONArray orderList =jb.optJSONArray("orderList");
                        // spendOrderList is cleared only when the new page has orders. An empty or
                        // missing orderList leaves it as it was and hides the list behind the
                        // no-data view.
                        if(orderList !=null && orderList.length()>0){
                            List<SpendOrderBean> list =new ArrayList<>();
                            spendOrderList.clear();
                            for(int i=0;i<orderList.length();i++){
                                // Missing fields come through as "" from optString and 0 from
                                // optInt, so an order with absent keys still becomes a bean.
                                JSONObject jo =orderList.optJSONObject(i);
                                SpendOrderBean orderBean =new SpendOrderBean();
                                orderBean.setOrdernumber(jo.optString("ordernumber"));
                                orderBean.setGame_name(jo.optString("game_name"));
                                orderBean.setOrderamount(jo.optString("orderamount"));
                                orderBean.setStatus(jo.optInt("status"));
                                orderBean.setCreatetime(jo.optString("createtime"));
                                orderBean.setPayamount(jo.optString("payamount"));
                                orderBean.setNickname(jo.optString("nickname"));

                                JSONArray order_goods =jo.optJSONArray("order_goods");
                                // Orders without goods keep whatever order_goods the bean starts
                                // with. No list is set for them.
                                if(order_goods !=null && order_goods.length()>0){
                                    List<SpendOrderBean.OrderGoodsBean> orderGoodsList =new ArrayList<>();
                                    for(int j=0;j<order_goods.length();j++){
                                        SpendOrderBean.OrderGoodsBean orderGoodsBean =new SpendOrderBean.OrderGoodsBean();
                                        orderGoodsBean.setName(order_goods.optJSONObject(j).optString("name"));
                                        orderGoodsBean.setDetails(order_goods.optJSONObject(j).optString("details"));
                                        orderGoodsList.add(orderGoodsBean);
                                    }
                                    orderBean.setOrder_goods(orderGoodsList);
                                }
                                list.add(orderBean);
                            }
                            spendOrderList.addAll(list);
                            // The first page goes to the adapter through setData, while later
                            // pages go through addData. This matches clear-then-addAll here and
                            // addAll in the load-more branch.
                            spendOrderAdapter.setData(list);
                            layoutNoDataRoot.setVisibility(View.GONE);
                            springView.setVisibility(View.VISIBLE);
                        }else{
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            tvNoData.setText("暂无订单记录");
                            springView.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtil.show(mContext, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, where + ":订单数据解析异常");
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    tvNoData.setText("暂无订单记录");
                    springView.setVisibility(View.GONE);
                }
            }

            if (where.equals("getSpendOrderLoadMore")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    if (code == 1) {
                        JSONObject jb = jsonObject.optJSONObject("data");
                        JSONArray orderList =jb.optJSONArray("orderList");
                        // An empty later page only shows the bottom-reached toast. The rows
                        // already loaded stay as they are.
                        if(orderList !=null && orderList.length()>0){
                            List<SpendOrderBean> list =new ArrayList<>();
                            for(int i=0;i<orderList.length();i++){
                                JSONObject jo =orderList.optJSONObject(i);
                                SpendOrderBean orderBean =new SpendOrderBean();
                                orderBean.setOrdernumber(jo.optString("ordernumber"));
                                orderBean.setGame_name(jo.optString("game_name"));
                                orderBean.setOrderamount(jo.optString("orderamount"));
                                orderBean.setStatus(jo.optInt("status"));
                                orderBean.setCreatetime(jo.optString("createtime"));
                                orderBean.setPayamount(jo.optString("payamount"));
                                orderBean.setNickname(jo.optString("nickname"));

                                JSONArray order_goods =jo.optJSONArray("order_goods");
                                if(order_goods !=null && order_goods.length()>0){
                                    List<SpendOrderBean.OrderGoodsBean> orderGoodsList =new ArrayList<>();
                                    for(int j=0;j<order_goods.length();j++){
                                        SpendOrderBean.OrderGoodsBean orderGoodsBean =new SpendOrderBean.OrderGoodsBean();
                                        orderGoodsBean.setName(order_goods.optJSONObject(j).optString("name"));
                                        orderGoodsBean.setDetails(order_goods.optJSONObject(j).optString("details"));
                                        orderGoodsList.add(orderGoodsBean);
                                    }
                                    orderBean.setOrder_goods(orderGoodsList);
                                }
                                list.add(orderBean);
                            }
                            spendOrderList.addAll(list);
                            spendOrderAdapter.addData(list);
                        }else {
                            ToastUtil.show(mContext,"已经到底部了");
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    LogUtils.e(TAG, where + ":更多订单数据解析异常");
                }
            }
        }

        // A failed first page hides the list and shows the network-error text. A failed later
        // page keeps the orders shown, and the next pull asks for the same page again.
        @Override
        public void onFailure(String result, String where) {
            springView.onFinishFreshAndLoad();
            LogUtils.i(TAG, where + "--->onFailure" + result);
            if (where.equals("getSpendOrderLoadMore")) {
                page -= 1;
            } else {
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                tvNoData.setText("网络异常");
                springView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String where) {
            // A cancelled request only stops the spinner. page and the list stay as they were.
            springView.onFinishFreshAndLoad();
            LogUtils.i(TAG, "onCancelled:");
        }
    };
}
