/*
 * Shows the user's coupons as three tabbed sub-lists, each a child fragment swapped into one
 * frame, and labels the tabs with counts from a separate request. onCreateView wires the tab
 * clicks to showPage, opens tab 0 and fires loadCounts; countCallback later rewrites the tab texts
 * by position through COUNT_KEYS and TAB_NAMES. Each TicketPageFragment reads its kind and index
 * from its arguments, loads page 1 and grows through SpringView refresh and load-more, telling the
 * two kinds of reply apart by the request tag. Rows from successive pages build up in one list,
 * which is handed whole to the adapter.
 */
package com.ixtalor.paysdk.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.adapter.CouponExpiredListAdapter;
import com.ixtalor.paysdk.adapter.CouponUnusedListAdapter;
import com.ixtalor.paysdk.adapter.VoucherExpiredListAdapter;
import com.ixtalor.paysdk.adapter.VoucherUnusedListAdapter;
import com.ixtalor.paysdk.adapter.VoucherUsedListAdapter;
import com.ixtalor.paysdk.base.XTBaseFragment;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.bean.pay.PcenterCouponBean;
import com.ixtalor.paysdk.bean.pay.PcenterVoucherBean;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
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
 * 我的卡券 - 优惠券：未使用 / 已使用 / 已过期 三个子列表，标签上显示各自张数
 */
public class CouponListFragment extends XTBaseFragment {

    /**
     * Position i in TAB_NAMES, COUNT_KEYS and tabs always means the same sub-list, so the three
     * arrays must keep the same order.
     */
    private static final String[] TAB_NAMES = {"未使用", "已使用", "已过期"};
    private static final String[] COUNT_KEYS = {"not_total", "use_total", "expire_total"};
    private TextView[] tabs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout must provide the three tab views and the xt_ticket_page_fl frame that
        // showPage replaces.
        View view = inflater.inflate(getLayout("xt_fragment_ticket_tabs"), container, false);
        tabs = new TextView[]{
                view.findViewById(getId("xt_tv_unused")),
                view.findViewById(getId("xt_tv_used")),
                view.findViewById(getId("xt_tv_expired"))};
        for (int i = 0; i < tabs.length; i++) {
            // Each anonymous listener captures its own final copy of the index; a captured
            // variable must be effectively final, so the loop counter itself cannot be used.
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(index);
                }
            });
        }
        // tabs must already be assigned at this point, because showPage walks it to set the
        // selected state.
        showPage(0);
        // The count request runs independently of the first page load, so either reply may arrive
        // first.
        loadCounts();
        return view;
    }

    /**
     * 各子列表的张数，大于0时显示在标签上，如 "未使用(2)"
     */
    private void loadCounts() {
        LoginUserModel userModel = LoginUserModel.getInstance();
        // Without a token no request is sent, and the tabs keep their plain names.
        if (userModel == null || TextUtils.isEmpty(userModel.getToken())) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", userModel.getToken());
        // The "ticketNumber" tag is not read by countCallback, which handles every reply the same
        // way.
        HttpCom.POST(countUrl(), countCallback, params, "ticketNumber");
    }

    /**
     * Protected so that a subclass can point the count request at another endpoint while keeping
     * the same keys and callback.
     */
    protected String countUrl() {
        return NetRequestURL.getMyCouponNumber;
    }

    private NetWorkCallback countCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject data = jsonObject.optJSONObject("data");
                // A non-1 code or a missing data object leaves the tabs unchanged. So does a null
                // getActivity(), which means the fragment is detached.
                if (jsonObject.optInt("code") != 1 || data == null || getActivity() == null) {
                    return;
                }
                for (int i = 0; i < tabs.length; i++) {
                    int count = data.optInt(COUNT_KEYS[i]);
                    // With not_total 2 the first tab reads "未使用(2)". A count of 0, or a missing
                    // key (optInt then yields 0), shows the plain name again.
                    tabs[i].setText(count > 0 ? TAB_NAMES[i] + "(" + count + ")" : TAB_NAMES[i]);
                }
            } catch (JSONException e) {
                // A parse error is only printed; the tab texts stay as they were.
                e.printStackTrace();
            }
        }

        // Failure and cancellation leave the tab texts unchanged.
        @Override
        public void onFailure(String result, String tag) {
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
        }
    };

    /**
     * 切换子列表，每次新建页面并重新加载第1页
     */
    private void showPage(int index) {
        // Exactly one tab is marked selected, which drives its selected-state look.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        // replace drops the current page fragment, so returning to a tab builds a new page that
        // starts again from page 1.
        getChildFragmentManager().beginTransaction()
                .replace(getId("xt_ticket_page_fl"), createPage(index))
                .commit();
    }

    /**
     * @param index 0 未使用，1 已使用，2 已过期
     */
    protected Fragment createPage(int index) {
        // Index 1 gets its own fragment. Indexes 0 and 2 share TicketPageFragment with voucher set
        // to false.
        if (index == 1) {
            return new CouponUsedFragment();
        }
        return TicketPageFragment.newInstance(false, index);
    }

    /**
     * 一个卡券子列表：getMyCoupon / getMyVoucher，type = index + 1（1 未使用，2 已使用，3 已过期），分页加载
     */
    public static class TicketPageFragment extends XTBaseFragment implements NetWorkCallback {

        private static String TAG = "TicketPageFragment";
        /**
         * Both empty-message arrays are indexed by the tab index, so each holds one message per
         * tab in tab order.
         */
        private static final String[] COUPON_EMPTY = {"暂无可用优惠券", "暂无已使用优惠券", "暂无已过期优惠券"};
        private static final String[] VOUCHER_EMPTY = {"暂无可用代金券", "暂无已使用代金券", "暂无已过期代金券"};

        private boolean voucher;
        private int index;
        /**
         * The 1-based number of the last requested page. It is reset to 1 on refresh and raised by
         * one on load-more.
         */
        private int page = 1;
        private SpringView springView;
        private RelativeLayout layoutNoDataRoot;
        private TextView tvNoData;
        /**
         * Chosen once in onCreateView from voucher and index; showRows dispatches on its runtime
         * type.
         */
        private BaseAdapter adapter;
        /**
         * Both lists exist, but only the one matching voucher is ever filled.
         */
        private List<PcenterCouponBean> coupons = new ArrayList<>();
        private List<PcenterVoucherBean> vouchers = new ArrayList<>();

        /**
         * Kind and index go into the arguments, which the system restores on recreation and which
         * onCreateView reads back.
         */
        static TicketPageFragment newInstance(boolean voucher, int index) {
            TicketPageFragment fragment = new TicketPageFragment();
            Bundle args = new Bundle();
            args.putBoolean("voucher", voucher);
            args.putInt("index", index);
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            // Read here rather than held from newInstance, so a fragment that the system rebuilds
            // gets the same values.
            voucher = getArguments().getBoolean("voucher");
            index = getArguments().getInt("index");
            View view = inflater.inflate(getLayout("xt_fragment_coupon_unused"), container, false);
            springView = view.findViewById(getId("xt_voucher_spring"));
            ListView listView = view.findViewById(getId("xt_voucher_list"));
            layoutNoDataRoot = view.findViewById(getId("xt_layout_no_data_root"));
            tvNoData = view.findViewById(getId("xt_tv_no_data"));
            springView.setType(SpringView.Type.FOLLOW);
            springView.setListener(new SpringView.OnFreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh reloads page 1 and replaces the rows; load-more asks for the next
                    // page and appends to the rows.
                    loadData(false);
                }

                @Override
                public void onLoadmore() {
                    loadData(true);
                }
            });
            springView.setHeader(new SimpleHeader(getActivity()));
            springView.setFooter(new SimpleFooter(getActivity()));
            Context context = getActivity();
            if (voucher) {
                adapter = index == 0 ? new VoucherUnusedListAdapter(context)
                        : index == 1 ? new VoucherUsedListAdapter(context) : new VoucherExpiredListAdapter(context);
            } else {
                // For coupons, index 0 gets the unused adapter and any other index the expired
                // one; for example, index 2 gives CouponExpiredListAdapter.
                adapter = index == 0 ? new CouponUnusedListAdapter(context) : new CouponExpiredListAdapter(context);
            }
            listView.setAdapter(adapter);
            loadData(false);
            return view;
        }

        /**
         * Builds a request tag such as "moreMyCoupon" (voucher false, more true) or
         * "getMyVoucher". onSuccess and onFailure compare against tag(true) to tell load-more from
         * a first load.
         */
        private String tag(boolean more) {
            return (more ? "more" : "get") + (voucher ? "MyVoucher" : "MyCoupon");
        }

        private void loadData(boolean more) {
            LoginUserModel userModel = LoginUserModel.getInstance();
            if (userModel == null || TextUtils.isEmpty(userModel.getToken())) {
                // The refresh or load spinner must be stopped here, since no reply will come to
                // stop it.
                springView.onFinishFreshAndLoad();
                ToastUtil.show(getActivity(), "请先登录");
                return;
            }
            // For example, after page 3 a load-more sends page 4, while a refresh sends page 1.
            page = more ? page + 1 : 1;
            Map<String, String> params = new HashMap<>();
            params.put("token", userModel.getToken());
            // The server type is one-based: tab 0 sends "1", tab 2 sends "3".
            params.put("type", (index + 1) + "");
            params.put("page", page + "");
            HttpCom.POST(voucher ? NetRequestURL.getMyVoucher : NetRequestURL.getMyCoupon, this, params, tag(more));
        }

        @Override
        public void onSuccess(String result, String tag) {
            // Stops the spinner first, so it ends whatever the reply holds.
            springView.onFinishFreshAndLoad();
            LogUtils.i(TAG, tag + ":" + result);
            // The kind of load comes from the tag of this reply, not from current state, so each
            // reply is handled as the kind of request that produced it.
            boolean more = tag.equals(tag(true));
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A non-1 code shows the server msg and leaves the loaded rows as they are.
                if (jsonObject.optInt("code") != 1) {
                    ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                    return;
                }
                JSONArray dataArray = jsonObject.optJSONArray("data");
                // A missing data array counts as an empty page.
                int count = dataArray == null ? 0 : dataArray.length();
                if (count == 0) {
                    // An empty load-more page keeps the existing rows and only shows a toast. An
                    // empty first page swaps in the no-data view with the message for this kind
                    // and tab, such as VOUCHER_EMPTY[2] for expired vouchers.
                    if (more) {
                        ToastUtil.show(getActivity(), "没有更多了~");
                    } else {
                        showNoData((voucher ? VOUCHER_EMPTY : COUPON_EMPTY)[index]);
                    }
                    return;
                }
                // A first load or refresh clears both lists, so page 1 replaces the old rows
                // instead of being appended.
                if (!more) {
                    coupons.clear();
                    vouchers.clear();
                }
                for (int i = 0; i < count; i++) {
                    JSONObject item = dataArray.optJSONObject(i);
                    if (voucher) {
                        vouchers.add(parseVoucher(item));
                    } else {
                        coupons.add(parseCoupon(item));
                    }
                }
                // Shows the rows and undoes any earlier showNoData by hiding the empty view and
                // showing the list again.
                showRows();
                layoutNoDataRoot.setVisibility(View.GONE);
                springView.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                // A parse error is only logged; the spinner was already stopped and the rows stay
                // as they were.
                e.printStackTrace();
                LogUtils.e(TAG, tag + ":数据解析异常");
            }
        }

        /**
         * 与 CouponUsedFragment 相同的字段（expire 取 endtime 的原文）
         */
        private PcenterCouponBean parseCoupon(JSONObject item) {
            PcenterCouponBean bean = new PcenterCouponBean();
            bean.setGame_name(item.optString("game_name"));
            bean.setGame_id(item.optInt("game_id"));
            bean.setName(item.optString("name"));
            bean.setCoupon_id(item.optInt("coupon_id"));
            bean.setAmount(item.optString("amount"));
            bean.setStartfee(item.optString("startfee"));
            // Start and end times are read as numbers here, while expire gets the same endtime
            // value as raw text.
            bean.setStarttime(item.optLong("starttime"));
            bean.setEndtime(item.optLong("endtime"));
            bean.setStatus(item.optInt("status"));
            bean.setCondition(item.optString("condition"));
            bean.setReasons(item.optString("reasons"));
            bean.setRange(item.optString("range"));
            bean.setExpire(item.optString("endtime"));
            return bean;
        }

        private PcenterVoucherBean parseVoucher(JSONObject item) {
            PcenterVoucherBean bean = new PcenterVoucherBean();
            bean.setId(item.optInt("id"));
            bean.setName(item.optString("name"));
            bean.setGamename(item.optString("gamename"));
            bean.setUsebalance(item.optString("usebalance"));
            bean.setBalance(item.optString("balance"));
            bean.setExpire(item.optString("expire"));
            return bean;
        }

        /**
         * 适配器各自复制列表，这里每次给出已加载的全部行
         */
        private void showRows() {
            // Passes the whole accumulated list on every call, so the adapter always holds page 1
            // through the current page.
            if (adapter instanceof CouponUnusedListAdapter) {
                ((CouponUnusedListAdapter) adapter).setData(coupons);
            } else if (adapter instanceof CouponExpiredListAdapter) {
                ((CouponExpiredListAdapter) adapter).setData(coupons);
            } else if (adapter instanceof VoucherUnusedListAdapter) {
                ((VoucherUnusedListAdapter) adapter).setData(vouchers);
            } else if (adapter instanceof VoucherUsedListAdapter) {
                ((VoucherUsedListAdapter) adapter).setData(vouchers);
            } else {
                ((VoucherExpiredListAdapter) adapter).setData(vouchers);
            }
        }

        /**
         * Hides the SpringView and the list together with it, and shows the message in its place.
         */
        private void showNoData(String text) {
            layoutNoDataRoot.setVisibility(View.VISIBLE);
            tvNoData.setText(text);
            springView.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(String result, String tag) {
            springView.onFinishFreshAndLoad();
            LogUtils.e(TAG, tag + "--->:" + result);
            // A failed load-more steps page back, so the next attempt asks for the same page; for
            // example page 2 becomes 3 when sent, fails, goes back to 2, and the retry sends 3
            // again. A failed first load shows the network message in the no-data view.
            if (tag.equals(tag(true))) {
                page--;
                ToastUtil.show(getActivity(), "网络异常");
            } else {
                showNoData("网络异常");
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            // Cancellation only stops the spinner; page and rows are left as they were.
            springView.onFinishFreshAndLoad();
            LogUtils.e(TAG, ":取消网络请求");
        }
    }
}
