/*
 * Lists game gift packs in a pull-to-refresh SpringView, fetching them one page at a time with the
 * user's token. Pulling down calls loadData, which resets page to 1 and sends "getGiftList";
 * pulling up calls loadMore, which raises page and sends "getGiftListLoadMore". Both replies go to
 * mNetworkCallback, which stops the spring animation and then either replaces list and the
 * adapter's rows or appends the new page to both. It also switches between the list and the
 * no-data view. Tapping a row passes its GiftBean and this activity to the GameActivity stored
 * through the static setContext, which opens the detail overlay.
 */
package com.ixtalor.paysdk.activity;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixtalor.paysdk.adapter.GiftListAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.GiftBean;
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
 * 游戏礼包
 */

public class GiftActivity extends XTBaseActivity implements Serializable {

    private static String TAG = "GiftActivity";

    private SpringView springView;
    /**
     * The page last requested: 1 after loadData, raised by one on each loadMore.
     */
    private int page = 1;

    private RelativeLayout layoutNoDataRoot;
    private ListView listView;
    /**
     * Holds the same rows, in the same order, as the adapter, because a clicked position is looked
     * up here.
     */
    private List<GiftBean> list = new ArrayList<>();
    private GiftListAdapter giftListAdapter;

    @SuppressWarnings("deprecation")
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);

    /**
     * Static, set by GameActivity when it opens this tab; while it is null, row taps do nothing.
     */
    private static GameActivity gameActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_gift"));
        localActivityManager.dispatchCreate(savedInstanceState);

        initView();
        initListener();
        initData();
    }

    private void initView() {
        layoutNoDataRoot = findViewById(getId("xt_layout_no_data_root"));
        springView = findViewById(getId("xt_gift_spring_view"));
        listView = findViewById(getId("xt_gift_list_view"));
        springView.setType(SpringView.Type.FOLLOW);
        // This listener turns pull-down and pull-up into loadData and loadMore.
        springView.setListener(onFreshListener);
        // 添加头部和尾部View
        springView.setHeader(new SimpleHeader(this));
        springView.setFooter(new SimpleFooter(this));

        //使用listView
        giftListAdapter = new GiftListAdapter(this, GiftActivity.this.getParent());
        listView.setAdapter(giftListAdapter);
    }

    /**
     * 设置全局变量
     *
     * @param context
     */
    public static void setContext(GameActivity context) {
        gameActivity = context;
    }

    private void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list directly, so it is valid only while list mirrors the
                // adapter.
                GiftBean giftBean = list.get(position);
                if (gameActivity != null) {
                    gameActivity.showGiftInfoActivity(giftBean, GiftActivity.this);
                }
            }
        });
    }

    /**
     * Public entry point that reloads from page 1 through loadData.
     */
    public void initData() {
        loadData();
    }

    private void loadData() {
        // page is reset even when the login check below returns early.
        page = 1;
        LoginUserModel loginUser = LoginUserModel.getInstance();
        if (loginUser == null || TextUtils.isEmpty(loginUser.getToken())) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        String token = loginUser.getToken();
        params.put("token", token);
        // Both load paths share mNetworkCallback, and the tag decides whether rows are replaced or
        // appended.
        HttpCom.POST(NetRequestURL.getGiftList, mNetworkCallback, params, "getGiftList");
    }

    private void loadMore() {
        // page is raised before the request, so the first load-more asks for page 2.
        page++;
        LoginUserModel loginUser = LoginUserModel.getInstance();
        if (loginUser == null || TextUtils.isEmpty(loginUser.getToken())) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        String token = loginUser.getToken();
        params.put("token", token);
        HttpCom.POST(NetRequestURL.getGiftList, mNetworkCallback, params, "getGiftListLoadMore");
    }

    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String method) {
            // 停止刷新或者加载
            springView.onFinishFreshAndLoad();
            // The spinner was stopped above for every tag, including tags that neither branch
            // handles.
            if (method.equals("getGiftList")) {
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.optInt("code");
                    if (code == 1) {
                        JSONObject objData = obj.optJSONObject("data");
                        JSONArray listJson = objData.optJSONArray("list");
                        // An empty or absent list on reload shows the no-data view and hides the
                        // list, but leaves list and the adapter's rows as they were.
                        if (listJson != null && listJson.length() > 0) {
                            // A new ArrayList replaces list, dropping earlier pages; e.g. after
                            // pages 1 and 2 of 10 rows each, a refresh leaves only the 10 new
                            // rows.
                            list = new ArrayList<>();
                            for (int i = 0; i < listJson.length(); i++) {
                                JSONObject json = listJson.optJSONObject(i);
                                GiftBean giftBean = new GiftBean();
                                giftBean.setName(json.optString("name"));
                                giftBean.setGame_id(json.optInt("game_id"));
                                giftBean.setGame_name(json.optString("game_name"));
                                // Keys are read exactly as the response names them, e.g. the icon
                                // comes from "icon" and the instructions from "Instructions".
                                giftBean.setGame_icon(json.optString("icon"));
                                giftBean.setNum(json.optInt("num"));
                                giftBean.setId(json.optInt("id"));
                                giftBean.setGift_status(json.optInt("gift_status"));
                                giftBean.setInstructions(json.optString("Instructions"));
                                giftBean.setContent(json.optString("content"));
                                giftBean.setStarttime(json.optString("starttime"));
                                giftBean.setEndtime(json.optString("endtime"));
                                giftBean.setKey(json.optString("key"));
                                list.add(giftBean);
                            }
                            giftListAdapter.setData(list);

                            layoutNoDataRoot.setVisibility(View.GONE);
                            springView.setVisibility(View.VISIBLE);
                        } else {
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            springView.setVisibility(View.GONE);
                        }

                    } else {
                        // Any code other than 1 shows the no-data view and toasts the reply's
                        // "msg" text.
                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                        springView.setVisibility(View.GONE);
                        ToastUtil.show(GiftActivity.this, obj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "游戏礼包数据解析异常:" + e.getMessage());
                }
            }

            // The two tags differ, so at most one of the two branches runs for a reply.
            if (method.equals("getGiftListLoadMore")) {
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.optInt("code");
                    if (code == 1) {
                        JSONObject objData = obj.optJSONObject("data");
                        JSONArray listJson = objData.optJSONArray("list");
                        if (listJson != null && listJson.length() > 0) {
                            List<GiftBean> newList = new ArrayList<>();
                            for (int i = 0; i < listJson.length(); i++) {
                                JSONObject json = listJson.optJSONObject(i);
                                GiftBean giftBean = new GiftBean();
                                giftBean.setName(json.optString("name"));
                                giftBean.setGame_id(json.optInt("game_id"));
                                giftBean.setGame_name(json.optString("game_name"));
                                giftBean.setGame_icon(json.optString("icon"));
                                giftBean.setNum(json.optInt("num"));
                                giftBean.setId(json.optInt("id"));
                                giftBean.setGift_status(json.optInt("gift_status"));
                                giftBean.setInstructions(json.optString("Instructions"));
                                giftBean.setContent(json.optString("content"));
                                giftBean.setStarttime(json.optString("starttime"));
                                giftBean.setEndtime(json.optString("endtime"));
                                giftBean.setKey(json.optString("key"));
                                newList.add(giftBean);
                            }
                            // New rows go to both list and the adapter so that click positions
                            // still line up; e.g. 10 rows plus a page of 10 makes positions 10 to
                            // 19 the new rows.
                            list.addAll(newList);
                            giftListAdapter.addData(newList);
                        } else {
                            // An empty page only shows a toast saying there are no more gifts; the
                            // rows already shown stay.
                            ToastUtil.show(GiftActivity.this, "没有更多礼包数据");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "数据解析异常:" + e.getMessage());
                }

            }
        }

        @Override
        public void onFailure(String result, String method) {
            // Failures only stop the spinner and log, so list and the adapter keep their rows.
            springView.onFinishFreshAndLoad();
            LogUtils.logerI(TAG, method + "：" + result);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String method) {
            // Cancellations are handled the same way, so a cancelled pull does not leave the
            // spinner running.
            springView.onFinishFreshAndLoad();
            LogUtils.logerI(TAG, method + "请求取消");
        }
    };

    // 监听器
    SpringView.OnFreshListener onFreshListener = new SpringView.OnFreshListener() {
        @Override
        public void onRefresh() {
            // Pull-down reloads from the first page.
            loadData();
        }

        @Override
        public void onLoadmore() {
            // Pull-up fetches the next page.
            loadMore();
        }
    };
}
