/*
 * Shows the user's transaction list with pull-to-refresh and load-more paging. Both gestures call
 * loadData, which sets the page counter and posts with a tag that tells onSuccess whether to
 * replace the list or append to it. Every callback path first ends the SpringView refresh or load
 * animation. A network failure during load-more rolls the counter back so the same page is fetched
 * next time. An empty first page, or a non-1 code on refresh, swaps the list for the no-data view.
 */
package com.ixtalor.paysdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.adapter.TransactionAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.TransactionBean;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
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
 * 交易列表
 */
public class TransactionActivity extends XTBaseActivity implements NetWorkCallback {

    private static String TAG = "TransactionActivity";
    /**
     * The 1-based page last requested. Only loadData raises or resets it, and onFailure lowers it
     * after a failed load-more.
     */
    private int page = 1;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    private SpringView springView;
    private TransactionAdapter transactionAdapter;
    private static GameActivity gameActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_transaction"));
        initView();
        // The first load is a refresh, so page starts at 1.
        loadData(false);
    }

    /**
     * 设置多级页面中的第一个
     */
    public static void setContext(GameActivity gameActivity) {
        TransactionActivity.gameActivity = gameActivity;
    }

    private void initView() {
        layoutNoDataRoot = findViewById(getId("xt_layout_no_data_root"));
        tvNoData = findViewById(getId("xt_tv_no_data"));
        springView = findViewById(getId("xt_transaction_spring_view"));
        ListView listView = findViewById(getId("xt_transaction_list_view"));
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }

            @Override
            public void onLoadmore() {
                loadData(true);
            }
        });
        springView.setHeader(new SimpleHeader(this));
        springView.setFooter(new SimpleFooter(this));
        transactionAdapter = new TransactionAdapter(this);
        listView.setAdapter(transactionAdapter);
    }

    /**
     * 刷新从第1页开始（tag getTransaction），加载更多取下一页（tag getTransactionMore）
     */
    private void loadData(boolean more) {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel == null || TextUtils.isEmpty(loginUserModel.getToken())) {
            // Ends any running animation even though no request is sent; otherwise the spinner
            // would stay visible.
            springView.onFinishFreshAndLoad();
            ToastUtil.show(this, "请先登录");
            return;
        }
        // A refresh resets the page to 1, and load-more increments it before the request. For
        // example, after pages 1 and 2 have loaded, page is 2 and the next load-more asks for 3.
        page = more ? page + 1 : 1;
        Map<String, String> params = new HashMap<>();
        params.put("token", loginUserModel.getToken());
        params.put("page", page + "");
        HttpCom.POST(NetRequestURL.getTransactionBannerDetil, this, params, more ? "getTransactionMore" : "getTransaction");
    }

    @Override
    public void onSuccess(String result, String tag) {
        // Called first on every path, including parse errors, so the header or footer never stays
        // spinning.
        springView.onFinishFreshAndLoad();
        LogUtils.logerI(TAG, tag + "：" + result);
        boolean more = tag.equals("getTransactionMore");
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optInt("code") != 1) {
                // A failed load-more keeps the rows already shown; only a failed refresh replaces
                // them with the no-data view.
                if (!more) {
                    showNoData("暂无交易信息");
                }
                ToastUtil.show(this, jsonObject.optString("msg"));
                return;
            }
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            List<TransactionBean> data = new ArrayList<>();
            // A missing data array is treated like an empty one, because the loop condition checks
            // for null.
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.optJSONObject(i);
                TransactionBean bean = new TransactionBean();
                bean.setIcon(item.optString("icon"));
                bean.setGame_name(item.optString("game_name"));
                bean.setGame_server(item.optString("game_server"));
                bean.setFeatures(item.optString("features"));
                bean.setPayamount(item.optString("payamount"));
                bean.setPrice(item.optString("price"));
                data.add(bean);
            }
            if (more) {
                // An empty extra page only shows a toast; page stays at that number, so the next
                // load-more asks for the one after it.
                if (data.isEmpty()) {
                    ToastUtil.show(this, "没有更多了~");
                } else {
                    transactionAdapter.addData(data);
                }
            } else if (data.isEmpty()) {
                showNoData("暂无交易信息");
            } else {
                transactionAdapter.setData(data);
                // showNoData may have hidden the list on an earlier refresh, so a successful
                // refresh must show it again.
                layoutNoDataRoot.setVisibility(View.GONE);
                springView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, tag + ":数据解析异常");
        }
    }

    /**
     * Hides the SpringView itself, so pull-to-refresh is unavailable while the no-data view shows.
     */
    private void showNoData(String text) {
        layoutNoDataRoot.setVisibility(View.VISIBLE);
        tvNoData.setText(text);
        springView.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(String error, String tag) {
        springView.onFinishFreshAndLoad();
        LogUtils.e(TAG, tag + "--->:" + error);
        // 加载更多失败时退回页码，下次重取同一页
        if (tag.equals("getTransactionMore")) {
            page--;
        }
        ToastUtil.show(this, "网络异常");
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String tag) {
        // Cancellation also ends the animation and leaves the page counter as it is.
        springView.onFinishFreshAndLoad();
        LogUtils.e(TAG, tag + ":取消网络请求");
    }
}
