package com.ixtalor.paysdk.activity;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixtalor.paysdk.adapter.MovableAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.MovableBean;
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

/***
 * 活动列表
 */
public class MovableActivity extends XTBaseActivity {
    private static String TAG = "MovableActivity";
    private RelativeLayout layoutNoDataRoot;
    private SpringView springView;
    private ListView listView;
    /**
     * Page number of the last request, starting at 1. Refresh resets it and load-more advances it.
     */
    private int page = 1;
    /**
     * Mirrors the adapter contents in the same order, because item clicks index into this list by
     * adapter position.
     */
    private List<MovableBean> list = new ArrayList<>();
    /**
     * Set through setContext. Item clicks are forwarded to it, and while it is null clicks do
     * nothing.
     */
    private static GameActivity gameActivity;
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);
    private MovableAdapter movableAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_movable"));
        localActivityManager.dispatchCreate(savedInstanceState);
        initView();
        initListener();
        initData();
    }

    /**
     * 设置多级页面中的第一个
     *
     * @param gameActivity
     */
    public static void setContext(GameActivity gameActivity) {
        MovableActivity.gameActivity = gameActivity;
    }

    private void initView() {
        layoutNoDataRoot = findViewById(getId("xt_layout_no_data_root"));
        springView = findViewById(getId("xt_movable_spring_view"));
        listView = findViewById(getId("xt_movable_list_view"));
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(onFreshListener);
        springView.setHeader(new SimpleHeader(this));
        springView.setFooter(new SimpleFooter(this));
        movableAdapter = new MovableAdapter(this);
        listView.setAdapter(movableAdapter);
    }

    private void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on list and adapter holding the same items in the same order. Both the
                // replace and the append paths keep them aligned.
                MovableBean bean = list.get(position);
                if (gameActivity != null) {
                    gameActivity.showMovableInfoActivity(bean);
                }
            }
        });
    }

    private void initData() {
        //获取活动列表
        loadData();
    }

    private void loadData() {
        // A refresh always restarts from page 1, and its reply replaces the list.
        page = 1;
        Map<String, String> maps = new HashMap<>();
        maps.put("page", page + "");//分页
        // The tag picks the reply handling. getActivityList replaces the list and
        // getActivityListLoadMore appends to it.
        HttpCom.POST(NetRequestURL.getActivityList, mNetworkCallback, maps, "getActivityList");
    }

    private void loadMore() {
        // The counter is advanced before the request is sent, so it already names the page being
        // fetched.
        page++;
        Map<String, String> maps = new HashMap<>();
        maps.put("page", page + "");//分页
        HttpCom.POST(NetRequestURL.getActivityList, mNetworkCallback, maps, "getActivityListLoadMore");
    }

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

    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            // Stops both the pull header and the load footer on every reply, whatever its tag or
            // code.
            springView.onFinishFreshAndLoad();
            if (tag.equals("getActivityList")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code"); //1成功
                    if (code == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray jsonArray = data.optJSONArray("giftList");
                        // An empty first page hides the SpringView along with the list. Pull to
                        // refresh is not available until this screen is loaded again.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // A fresh list replaces the old one. The adapter takes a copy of it
                            // through setData.
                            list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonBean = jsonArray.optJSONObject(i);
                                MovableBean bean = new MovableBean();
                                bean.setIdentification(jsonBean.optString("identification"));
                                bean.setGame_id(jsonBean.optInt("game_id"));
                                bean.setTitle(jsonBean.optString("title"));//标题
                                bean.setId(jsonBean.optInt("id"));
                                bean.setGame_name(jsonBean.optString("game_name"));
                                bean.setCover(jsonBean.optString("cover"));
                                bean.setIntroduce(jsonBean.optString("introduce"));
                                bean.setLabel(jsonBean.optString("label"));
                                list.add(bean);
                            }
                            movableAdapter.setData(list);
                            layoutNoDataRoot.setVisibility(View.GONE);
                            springView.setVisibility(View.VISIBLE);
                        } else {
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            springView.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-success code also shows the no-data view and toasts the server
                        // message.
                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                        springView.setVisibility(View.GONE);
                        ToastUtil.show(MovableActivity.this, jsonObject.optString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "游戏礼包数据解析异常:" + e.getMessage());
                }
            }
            if (tag.equals("getActivityListLoadMore")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // A non-success code on load-more changes nothing and shows no message.
                    if (code == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray jsonArray = data.optJSONArray("giftList");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<MovableBean> listTemp = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonBean = jsonArray.optJSONObject(i);
                                MovableBean bean = new MovableBean();
                                bean.setIdentification(jsonBean.optString("identification"));
                                bean.setGame_id(jsonBean.optInt("game_id"));
                                bean.setTitle(jsonBean.optString("title"));//标题
                                bean.setId(jsonBean.optInt("id"));
                                bean.setGame_name(jsonBean.optString("game_name"));
                                bean.setCover(jsonBean.optString("cover"));
                                bean.setIntroduce(jsonBean.optString("introduce"));
                                bean.setLabel(jsonBean.optString("label"));
                                listTemp.add(bean);
                            }
                            // Appended to both list and adapter so click positions keep matching.
                            list.addAll(listTemp);
                            movableAdapter.addData(listTemp);
                        } else {
                            // The page counter stays advanced even when the page comes back empty.
                            ToastUtil.show(MovableActivity.this, "没有更多了");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "数据解析异常:" + e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(String result, String tag) {
            springView.onFinishFreshAndLoad();
            LogUtils.logerI(TAG, tag + "：" + result);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            springView.onFinishFreshAndLoad();
            LogUtils.logerI(TAG, tag + "请求取消");
        }
    };

}
