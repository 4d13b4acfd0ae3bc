/*
 * Shows a paged list of activity entries with pull-to-refresh and pull-up loading, and hands a
 * tapped entry to a MessageActivity registered statically through setContext. initData always asks
 * for page 1 and loadMore for the next page. Both post to the same address and differ only in the
 * request tag, which onSuccess uses to either replace the list or append to it. The page counter
 * and activeList are shared by these paths, and item clicks index into activeList, so it must stay
 * in step with what the adapter shows. onResume reloads page 1 each time the screen returns to the
 * foreground.
 */
package com.ixtalor.paysdk.activity;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.adapter.PecenterActiveAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.PcenterActiveBean;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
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
 * 说明：活动页面
 */
public class ActiveActivity extends XTBaseActivity implements NetWorkCallback, Serializable {


    private static final String TAG = "ActiveActivity";

    /**
     * 用于存储容器View 主要是用于站位用
     */
    public FrameLayout frameLayout_active_group;

    /**
     * 活动下拉刷新
     */
    private SpringView xt_active_spring;

    /**
     * 活动列表数据
     */
    private ListView xt_active_list;
    /**
     * 加载页数
     */
    private int page = 1;

    /**
     * 活动内容的列表
     */
    private List<PcenterActiveBean> activeList = new ArrayList<>();

    /**
     * 活动的适配器
     */
    private PecenterActiveAdapter activeListAdapter;

    /**
     * 接受传来的参数
     */
    private static MessageActivity messageActivity;

    /**
     * Bound to this activity with single mode on; dispatchCreate in onCreate gives it the saved
     * state.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);

    /**
     * The empty-state block: onSuccess shows it and hides the refresh view when page 1 has no
     * items or cannot be parsed, and does the reverse when items arrive.
     */
    private RelativeLayout layoutNoDataRoot;

    private TextView tvNoData;

    private ImageView ivNoDataIcon;
    /**
     * 当前点击的活动
     */
    PcenterActiveBean activeBean;

    /**
     * 下拉刷新与加载更多的监听事件
     */
    SpringView.OnFreshListener onFreshListener = new SpringView.OnFreshListener() {
        @Override
        public void onRefresh() {
            //下拉刷新
            initData();

        }

        @Override
        public void onLoadmore() {
            //加载更多
            loadMore();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by resource name through the base class, and must be set before
        // initView runs its findViewById calls.
        setContentView(getLayout("xt_activity_active"));
        // Passes the saved state to the local activity manager; this has to happen inside
        // onCreate.
        localActivityManager.dispatchCreate(savedInstanceState);
        initView();
        // Runs after initView because the response handlers write to the list adapter and the
        // empty-state views.
        initData();
    }

    private void initView() {
        frameLayout_active_group = findViewById(getId("frameLayout_active_group"));
        xt_active_spring = findViewById(getId("xt_active_spring"));
        xt_active_list = findViewById(getId("xt_active_list"));

        layoutNoDataRoot = findViewById(getId("xt_layout_no_data_root"));
        tvNoData = findViewById(getId("xt_tv_no_data"));
        ivNoDataIcon = findViewById(getId("xt_iv_no_data_icon"));

        ivNoDataIcon.setImageResource(getDrawable("xt_no_data_msg"));

        //设置刷新风格
        xt_active_spring.setType(SpringView.Type.FOLLOW);
        // Pull-down calls initData and pull-up calls loadMore; every network callback calls
        // onFinishFreshAndLoad, so the header or footer animation stops whatever the outcome.
        xt_active_spring.setListener(onFreshListener);
        xt_active_spring.setHeader(new SimpleHeader(this));
        xt_active_spring.setFooter(new SimpleFooter(this));
        activeListAdapter = new PecenterActiveAdapter(this);
        xt_active_list.setAdapter(activeListAdapter);

        xt_active_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.e(TAG, "点击了第" + position + "个");
                // Clears whatever detail view the placeholder container held before a new one is
                // requested.
                frameLayout_active_group.removeAllViews();
                if (activeList != null) {
                    // position indexes activeList, which onSuccess fills with the same items, in
                    // the same order, that it passes to the adapter.
                    activeBean = activeList.get(position);
                    if (messageActivity != null) {
                        // A tap does nothing until setContext has supplied a MessageActivity; this
                        // activity is passed along with the bean.
                        messageActivity.showActiveDetActivity(activeBean, ActiveActivity.this);
                    }
                }
            }
        });

    }

    /**
     * Stored in a static field, so the value is shared by every instance and outlives any one of
     * them until replaced.
     */
    public static void setContext(MessageActivity context) {
        //接受容器View
        messageActivity = context;
    }

    /**
     * 访问网络获取值
     */
    public void initData() {
        // A refresh always restarts at page 1, so later pulls continue from 2.
        page = 1;

        LoginUserModel login = LoginUserModel.getInstance();
        LoginSubUserModel loginSubUserModel = LoginSubUserModel.getInstance();
        // A non-empty token and a non-empty sub-user uid are both needed; otherwise no request is
        // sent and only a login prompt appears.
        if (login != null && !TextUtils.isEmpty(login.getToken()) && loginSubUserModel != null && !android.text.TextUtils.isEmpty(loginSubUserModel.getUid())) {
            Map<String, String> params = new HashMap<>();
            params.put("token", login.getToken());
            params.put("page", page + "");
            params.put("user_play", loginSubUserModel.getUid());
            // The tag getSysActivity makes onSuccess replace the list rather than append to it.
            HttpCom.POST(NetRequestURL.getSysActivity, this, params, "getSysActivity");
        } else {
            ToastUtil.show(this, "请先登录");
        }
    }


    /**
     * 上拉加载更多调用这个
     */
    private void loadMore() {
        // The counter is advanced before the request is sent. initData puts it back to 1, and a
        // failed request takes it back one.
        page++;
        LoginUserModel login = LoginUserModel.getInstance();

        // Only the token is checked here; the uid is read straight from LoginSubUserModel.
        if (login != null && !TextUtils.isEmpty(login.getToken())) {
            Map<String, String> params = new HashMap<>();
            params.put("token", login.getToken());
            // After a refresh the first pull sends page 2 and the second sends 3; a refresh in
            // between starts the count again.
            params.put("page", page + "");
            params.put("user_play", LoginSubUserModel.getInstance().getUid());
            HttpCom.POST(NetRequestURL.getSysActivity, this, params, "getSysActivityLoadMore");
        } else {
            ToastUtil.show(this, "请先登录");
        }
    }

    /**
     * 显示frameLayout容器
     */
    public void showFrameLayout() {
        if (frameLayout_active_group != null) {
            // Visibility and clickability are switched together; INVISIBLE rather than GONE keeps
            // the container's place in the layout.
            frameLayout_active_group.setVisibility(View.VISIBLE);
            frameLayout_active_group.setClickable(true);
        }
    }

    /**
     * 隐藏frameLayout容器
     */
    public void hideFrameLayout() {
        if (frameLayout_active_group != null) {
            frameLayout_active_group.setVisibility(View.INVISIBLE);
            frameLayout_active_group.setClickable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate, so on first start page 1 is requested by both; after that,
        // this refreshes the list each time the screen returns.
        initData();
        LogUtils.e(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.e(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "onDestroy");
    }

    @Override
    public void onSuccess(String result, String requestTag) {
        // Stopped first so the refresh or load animation ends even if parsing below fails or finds
        // nothing.
        xt_active_spring.onFinishFreshAndLoad();
        LogUtils.i(TAG, "活动列表数据：" + result);
        // Two tags are handled; a reply with any other tag only stops the animation.
        if (requestTag.equals("getSysActivity")) {
            try {
                JSONObject json = new JSONObject(result);
                int code = json.optInt("code");
                String msg = json.optString("msg");
                // Only code 1 counts as success; any other code shows the server's msg and keeps
                // the current list.
                if (code == 1) {
                    // Cleared only on success, so a failed refresh leaves the old items clickable.
                    activeList.clear();
                    JSONObject data = json.optJSONObject("data");
                    List<PcenterActiveBean> list = new ArrayList<>();
                    JSONArray listJson = data.optJSONArray("list");
                    if (listJson != null && listJson.length() > 0 ) {
                        int length = listJson.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject item = listJson.optJSONObject(i);
                            PcenterActiveBean itemBean = new PcenterActiveBean();
                            // optInt yields 0 and optString an empty string for a missing key, so
                            // an incomplete item still produces a bean.
                            itemBean.setId(item.optInt("id"));

                            itemBean.setTitle(item.optString("title"));
                            itemBean.setDescription(item.optString("description"));
                            itemBean.setType(item.optInt("type"));
                            itemBean.setIs_read(item.optInt("is_read"));
                            itemBean.setCreatetime(item.optString("createtime"));
                            list.add(itemBean);
                        }
                        activeList.addAll(list);
                        // setData receives only the freshly parsed page, which matches activeList
                        // after the clear above.
                        activeListAdapter.setData(list);
                        layoutNoDataRoot.setVisibility(View.GONE);
                        xt_active_spring.setVisibility(View.VISIBLE);

                    } else {
                        // An empty or missing list array on page 1 swaps the list for the
                        // empty-state message.
                        tvNoData.setText("您还没有消息哦");
                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                        xt_active_spring.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.show(this, msg);
                }
            } catch (JSONException e) {
                // Unparseable JSON is shown the same way as an empty first page.
                e.printStackTrace();
                tvNoData.setText("您还没有消息哦");
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                xt_active_spring.setVisibility(View.GONE);
            }
        }

        if (requestTag.equals("getSysActivityLoadMore")) {
            try {
                JSONObject json = new JSONObject(result);
                int code = json.optInt("code");

                // A code other than 1 changes nothing and shows nothing; only onFailure moves page
                // back.
                if (code == 1) {
                    JSONObject data = json.optJSONObject("data");
                    List<PcenterActiveBean> list = new ArrayList<>();
                    JSONArray listJson = data.optJSONArray("list");
                    if (listJson != null && listJson.length() > 0) {
                        int length = listJson.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject item = listJson.optJSONObject(i);
                            PcenterActiveBean itemBean = new PcenterActiveBean();
                            itemBean.setId(item.optInt("id"));
                            itemBean.setTitle(item.optString("title"));
                            itemBean.setDescription(item.optString("description"));
                            itemBean.setType(item.optInt("type"));
                            itemBean.setIs_read(item.optInt("is_read"));
                            itemBean.setCreatetime(item.optString("createtime"));
                            list.add(itemBean);
                        }
                        // The click list and the adapter both get the new items appended, which
                        // keeps positions aligned.
                        activeList.addAll(list);
                        activeListAdapter.addData(list);
                    } else {
                        // An empty later page is reported as the end of the list.
                        ToastUtil.show(this, "已经到底了~");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onFailure(String result, String requestTag) {
        xt_active_spring.onFinishFreshAndLoad();
        // A failed later page is asked for again by the next pull.
        if (requestTag.equals("getSysActivityLoadMore")) {
            page--;
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException e, String requestTag) {
        // Cancellation stops the animation but, unlike onFailure, does not move page back.
        xt_active_spring.onFinishFreshAndLoad();
    }
}
