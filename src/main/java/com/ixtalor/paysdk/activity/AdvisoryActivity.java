/*
 * Shows a paged list of game news items with pull-to-refresh and pull-up loading, and hands a
 * tapped item to a GameActivity registered statically through setContext. Requests carry only a
 * page number. Replies come back to the mNetworkCallback field rather than to the activity, and
 * the request tag decides whether the list is replaced or appended to. Item clicks index into the
 * list field, so each branch updates it alongside the adapter. onCreate loads page 1 once; later
 * loads happen only through the refresh listener.
 */
package com.ixtalor.paysdk.activity;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixtalor.paysdk.adapter.AdvisoryAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.AdvisoryBean;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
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
 * 说明：游戏资讯的布局
 */
public class AdvisoryActivity extends XTBaseActivity {

    private static String TAG = "AdvisoryActivity";
    /**
     * 咨询的下拉刷新
     */
    private SpringView springView;
    /**
     * 咨询列表
     */
    private ListView listView;
    /**
     * 加载页数
     */
    private int page = 1;
    /**
     * 咨询的列表
     */
    private List<AdvisoryBean> list = new ArrayList<>();
    /**
     * 用于存储容器View 主要是用于站位用
     */
    private FrameLayout frameLayoutGroup;
    /**
     * 接受传来的参数
     */
    private static GameActivity gameActivity;

    /**
     * Bound to this activity with single mode on; onCreate hands it the saved state through
     * dispatchCreate.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);
    /**
     * 咨询的适配器
     */
    private AdvisoryAdapter advisoryAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_advisory"));
        localActivityManager.dispatchCreate(savedInstanceState);
        initView();
        initListener();
        // Runs after initView and initListener, because the reply handlers write to the adapter
        // that initView attaches.
        initData();
    }

    private void initView() {
        frameLayoutGroup = findViewById(getId("frameLayout_advisory_group"));
        springView = findViewById(getId("xt_advisory_spring_view"));
        listView = findViewById(getId("xt_advisory_list_view"));

        springView.setType(SpringView.Type.FOLLOW);
        // onFreshListener and mNetworkCallback are field initializers, so both exist once the
        // object is constructed and before onCreate uses them.
        springView.setListener(onFreshListener);
        springView.setHeader(new SimpleHeader(this));
        springView.setFooter(new SimpleFooter(this));
        advisoryAdapter = new AdvisoryAdapter(this);
        listView.setAdapter(advisoryAdapter);
    }

    /**
     * Static, so the registered GameActivity is shared by all instances until replaced.
     */
    public static void setContext(GameActivity context) {
        //接受容器View
        gameActivity = context;
    }

    private void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the list field, which holds the same items, in the same order,
                // as the adapter.
                AdvisoryBean advisoryBean = list.get(position);
                if (gameActivity != null) {
                    // A tap does nothing until setContext has supplied a GameActivity.
                    gameActivity.showAdvisoryInfoActivity(advisoryBean);
                }
            }
        });
    }

    private void initData() {
        loadData();
    }

    /**
     * 下拉从新获取数据
     */
    private void loadData() {
        // Resetting to 1 makes the next pull ask for page 2.
        page = 1;
        Map<String, String> param = new HashMap<String, String>();
        param.put("page", page + "");
        HttpCom.POST(NetRequestURL.getInformationList, mNetworkCallback, param, "getInformationList");
    }

    /**
     * 上拉加载获取数据
     */
    private void loadMore() {
        // Advanced before sending; only loadData resets it, and none of the callbacks change it.
        page++;
        Map<String, String> param = new HashMap<String, String>();
        param.put("page", page + "");
        // Same address as loadData; only this tag sends the reply to the append branch.
        HttpCom.POST(NetRequestURL.getInformationList, mNetworkCallback, param, "getInformationListLoadMore");
    }

    /**
     * 访问网络的Callback
     */
    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String requestTag) {
            // Called first so the header or footer animation stops whatever the reply holds.
            springView.onFinishFreshAndLoad();
            if (requestTag.equals("getInformationList")) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("code");
                    if (code == 1) {
                        JSONObject data = json.optJSONObject("data");
                        // Items are read from the giftList array inside data.
                        JSONArray datas = data.optJSONArray("giftList");
                        if (datas != null && datas.length() > 0){
                            // A new list object replaces the field instead of the old one being
                            // cleared, and the adapter is given that same object.
                            list = new ArrayList<>();
                            for (int i = 0 ; i < datas.length() ; i ++){
                                JSONObject jsonObject = datas.optJSONObject(i);
                                AdvisoryBean bean = new AdvisoryBean();
                                // optInt yields 0 and optString an empty string for missing keys,
                                // so incomplete items still become beans.
                                bean.setIdentification(jsonObject.optString("identification"));
                                bean.setGame_id(jsonObject.optInt("game_id"));
                                bean.setTitle(jsonObject.optString("title"));
                                bean.setId(jsonObject.optInt("id"));
                                bean.setCover(jsonObject.optString("cover"));
                                bean.setGame_name(jsonObject.optString("game_name"));
                                bean.setIntroduce(jsonObject.optString("introduce"));
                                bean.setLabel(jsonObject.optString("label"));
                                list.add(bean);
                            }
                            advisoryAdapter.setData(list);
                        }else{
                            // An empty first page keeps the previous list and adapter contents and
                            // only shows a toast.
                            ToastUtil.show(AdvisoryActivity.this,"暂无资讯");
                        }
                    } else {
                        // Other codes show the server's msg and leave the list as it was.
                        ToastUtil.show(AdvisoryActivity.this,json.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "游戏咨询数据解析异常:" + e.getMessage());
                }
            }

            if (requestTag.equals("getInformationListLoadMore")) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("code");
                    // Codes other than 1 on a later page are ignored without a message.
                    if (code == 1) {
                        JSONObject data = json.optJSONObject("data");
                        JSONArray datas = data.optJSONArray("giftList");
                        if (datas != null && datas.length() > 0){
                            // This local list shadows the field; the field is reached through
                            // AdvisoryActivity.this below.
                            List<AdvisoryBean> list = new ArrayList<>();
                            for (int i = 0 ; i < datas.length() ; i ++){
                                JSONObject jsonObject = datas.optJSONObject(i);
                                AdvisoryBean bean = new AdvisoryBean();
                                bean.setIdentification(jsonObject.optString("identification"));
                                bean.setGame_id(jsonObject.optInt("game_id"));
                                bean.setTitle(jsonObject.optString("title"));
                                bean.setId(jsonObject.optInt("id"));
                                bean.setCover(jsonObject.optString("cover"));
                                bean.setGame_name(jsonObject.optString("game_name"));
                                bean.setIntroduce(jsonObject.optString("introduce"));
                                bean.setLabel(jsonObject.optString("label"));
                                list.add(bean);
                            }
                            // Appending to both the field and the adapter keeps click positions
                            // aligned with what is shown.
                            AdvisoryActivity.this.list.addAll(list);
                            advisoryAdapter.addData(list);
                        }else{
                            // Shown for an empty later page; page keeps the number just requested.
                            ToastUtil.show(AdvisoryActivity.this,"没有更多了");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "咨询数据解析异常:" + e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(String result, String requestTag) {
            // Failures and cancellations only stop the animation and log the tag.
            springView.onFinishFreshAndLoad();
            LogUtils.logerI(TAG, requestTag +"："+ result);
        }

        @Override
        public void onCancelled(Callback.CancelledException e, String requestTag) {
            springView.onFinishFreshAndLoad();
            LogUtils.logerI(TAG, requestTag + "请求取消");
        }
    } ;

    /**
     * 下拉刷新与加载更多 监听事件
     */
    SpringView.OnFreshListener onFreshListener = new SpringView.OnFreshListener() {
        @Override
        public void onRefresh() {
            loadData();
        }

        @Override
        public void onLoadmore() {
            loadMore();
        }
    };


}
