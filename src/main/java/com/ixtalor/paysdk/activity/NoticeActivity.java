/*
 * Lists the user's notices in a pull-to-refresh list with paging, and hands a tapped notice to a
 * MessageActivity registered through a static setter. initData asks for page 1 on create, on every
 * resume and on pull-down; onSuccess then replaces the list and the adapter data or shows an
 * empty-state panel. loadMore asks for the next page, and onSuccess appends it. initData, loadMore
 * and onFailure share the page counter: initData resets it to 1, loadMore raises it, and onFailure
 * lowers it after a failed load-more. Both requests go to the same endpoint, and the tag string
 * that returns as type tells them apart.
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

import com.ixtalor.paysdk.adapter.PecenterNoticeAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.PcenterNoticeBean;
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
 * 用户中心通知界面
 *
 */
public class NoticeActivity extends XTBaseActivity implements NetWorkCallback, Serializable {

    private static final String TAG = "NoticeActivity";

    private SpringView xt_notice_spring;
    private ListView xt_notice_list;
    /**
     * The 1-based number of the last page requested, sent as the "page" field.
     */
    private int page = 1;
    public FrameLayout frameLayout_notice_group;

    /**
     * Mirrors the adapter's rows. It is swapped for a new list on each successful page-1 reply and
     * extended on each load-more, so a tap's position can index it.
     */
    private List<PcenterNoticeBean> noticeList = new ArrayList<>();
    private PecenterNoticeAdapter noticeListAdapter;

    /**
     * Static, so the value given to setContext is shared by every instance and outlives any single
     * activity.
     */
    private static MessageActivity messageActivity;
    private PcenterNoticeBean noticeBean;
    /**
     * Parented to this activity, with single mode on. It receives the saved state through
     * dispatchCreate in onCreate.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);
    private RelativeLayout layoutNoDataRoot; // 无数据
    private TextView tvNoData; // 无数据
    private ImageView ivNoDataIcon; // 无数据图标

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_notice"));

        localActivityManager.dispatchCreate(savedInstanceState);

        initView();
        // onResume always follows onCreate and calls initData again, so a fresh launch sends two
        // page-1 requests.
        initData();
    }

    private void initView() {
        frameLayout_notice_group = findViewById(getId("frameLayout_notice_group"));
        xt_notice_spring = findViewById(getId("xt_notice_spring"));
        xt_notice_list = findViewById(getId("xt_notice_list"));
        layoutNoDataRoot = findViewById(getId("xt_layout_no_data_root"));
        tvNoData = findViewById(getId("xt_tv_no_data"));
        ivNoDataIcon = findViewById(getId("xt_iv_no_data_icon"));
        ivNoDataIcon.setImageResource(getDrawable("xt_no_data_msg"));
        // Pull-down goes to onFreshListener.onRefresh, which calls initData, and pull-up goes to
        // onLoadmore, which calls loadMore; the header and footer are what the user sees during
        // each pull.
        xt_notice_spring.setType(SpringView.Type.FOLLOW);
        xt_notice_spring.setListener(onFreshListener);
        xt_notice_spring.setHeader(new SimpleHeader(this));
        xt_notice_spring.setFooter(new SimpleFooter(this));
        noticeListAdapter = new PecenterNoticeAdapter(this);
        xt_notice_list.setAdapter(noticeListAdapter);
        xt_notice_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.e(TAG, "点击了第" + position + "个");
                // noticeList starts empty, so load-more can append even after a failed page 1.
                // Positions index noticeList, which holds the same items in the same order as the
                // adapter.
                if (noticeList != null) {
                    noticeBean = noticeList.get(position);
                    // If no MessageActivity has been registered, a tap only logs.
                    if (messageActivity != null) {
                        LogUtils.e(TAG, "点notice触发第" + position + "个");
                        // Passes this activity so the detail screen can call initData on it when
                        // the user goes back.
                        messageActivity.showNoticeDetActivity(noticeBean, NoticeActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Must be called before taps can open a detail screen; until then messageActivity is null.
     */
    public static void setContext(MessageActivity messageContext) {
        messageActivity = messageContext;
    }

    public void initData() {
        // Resetting first means a refresh always starts again from page 1, however far load-more
        // has gone.
        page = 1;
        LoginUserModel userModel = LoginUserModel.getInstance();
        LoginSubUserModel loginSubUserModel = LoginSubUserModel.getInstance();
        // Needs both the main token and the sub-user uid. The first check uses the project's
        // TextUtils and the second uses Android's.
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())
                && loginSubUserModel != null && !android.text.TextUtils.isEmpty(loginSubUserModel.getUid())) {
            Map<String, String> map = new HashMap<>();
            map.put("token", userModel.getToken());
            map.put("page", page + "");
            map.put("user_play", loginSubUserModel.getUid());
            // The tag "getNoticeList" sends the reply to the branch in onSuccess that replaces the
            // list.
            HttpCom.POST(NetRequestURL.getMessageList, this, map, "getNoticeList");
        } else {
            ToastUtil.show(this, "请先登录");
        }
    }

    /**
     * 下拉刷新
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

    private void loadMore() {
        // The page advances before the login check, so it increments even when no request is sent.
        // It also stays advanced after an empty page; a failed one takes it back, and initData
        // resets it.
        page += 1;
        LoginUserModel userModel = LoginUserModel.getInstance();
        // Only the main token is checked here; the sub-user uid on the next lines is read without
        // a check.
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
            Map<String, String> map = new HashMap<>();
            map.put("token", userModel.getToken());
            map.put("page", page + "");
            map.put("user_play", LoginSubUserModel.getInstance().getUid());
            // The tag "getNoticeListLoadMore" sends the reply to the branch that appends rows.
            HttpCom.POST(NetRequestURL.getMessageList, this, map, "getNoticeListLoadMore");
        } else {
            ToastUtil.show(this, "请先登录");
        }
    }

    public void showFrameLayout() {
        if (frameLayout_notice_group != null) {
            // While shown, the frame is clickable, so it takes taps itself.
            frameLayout_notice_group.setVisibility(View.VISIBLE);
            frameLayout_notice_group.setClickable(true);
        }
    }

    public void hideFrameLayout() {
        if (frameLayout_notice_group != null) {
            // INVISIBLE keeps the frame's layout space, and turning off clickable stops it taking
            // taps while hidden.
            frameLayout_notice_group.setVisibility(View.INVISIBLE);
            frameLayout_notice_group.setClickable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 each time the screen comes back to the front, so the list is current
        // after returning from elsewhere.
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSuccess(String results, String type) {
        // Stops the refresh or load animation whichever request answered, before the reply is
        // parsed.
        xt_notice_spring.onFinishFreshAndLoad();
        LogUtils.i(TAG, "公告列表数据：" + results);
        // Two separate checks follow; a given type string matches at most one of them.
        if (type.equals("getNoticeList")) {
            try {
                JSONObject jsonObject = new JSONObject(results);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                if (code == 1) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    int total = data.optInt("total");
                    int readTotal = data.optInt("readTotal");
                    // A new list replaces the old one, so pages loaded earlier are dropped from
                    // both this list and the adapter.
                    noticeList = new ArrayList<>();
                    JSONArray articleList = data.optJSONArray("articleList");
                    if (articleList != null && articleList.length() > 0) {
                        for (int i = 0; i < articleList.length(); i++) {
                            JSONObject object = articleList.optJSONObject(i);
                            PcenterNoticeBean pcenterNoticeBean = new PcenterNoticeBean();
                            pcenterNoticeBean.setId(object.optInt("id"));
                            pcenterNoticeBean.setTitle(object.optString("title"));
                            pcenterNoticeBean.setDescription(object.optString("description"));
                            pcenterNoticeBean.setType(object.optInt("type"));
                            pcenterNoticeBean.setIs_read(object.optInt("is_read"));
                            pcenterNoticeBean.setCreatetime(object.optString("createtime"));
                            noticeList.add(pcenterNoticeBean);
                        }
                        // The adapter receives the same list object that noticeList now refers to.
                        noticeListAdapter.setData(noticeList);
                        layoutNoDataRoot.setVisibility(View.GONE);
                        xt_notice_spring.setVisibility(View.VISIBLE);
                    } else {
                        tvNoData.setText("您还没有消息哦");
                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                        xt_notice_spring.setVisibility(View.GONE);
                    }
                } else {
                    // On a non-1 code the server's msg is shown, and the list and the visible
                    // panel stay as they were.
                    ToastUtil.show(this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                tvNoData.setText("您还没有消息哦");
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                xt_notice_spring.setVisibility(View.GONE);
            }
        }

        if (type.equals("getNoticeListLoadMore")) {
            try {
                JSONObject jsonObject = new JSONObject(results);
                int code = jsonObject.optInt("code");
                // A non-1 code on load-more is ignored silently, and page stays advanced.
                if (code == 1) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    List<PcenterNoticeBean> tempNoticeList = new ArrayList<>();
                    JSONArray articleList = data.optJSONArray("articleList");
                    if (articleList != null && articleList.length() > 0) {
                        for (int i = 0; i < articleList.length(); i++) {
                            JSONObject object = articleList.optJSONObject(i);
                            PcenterNoticeBean pcenterNoticeBean = new PcenterNoticeBean();
                            pcenterNoticeBean.setId(object.optInt("id"));
                            pcenterNoticeBean.setTitle(object.optString("title"));
                            pcenterNoticeBean.setDescription(object.optString("description"));
                            pcenterNoticeBean.setType(object.optInt("type"));
                            pcenterNoticeBean.setIs_read(object.optInt("is_read"));
                            pcenterNoticeBean.setCreatetime(object.optString("createtime"));
                            tempNoticeList.add(pcenterNoticeBean);
                        }
                        // The same items go into noticeList and the adapter in the same order, so
                        // tap positions still line up.
                        noticeList.addAll(tempNoticeList);
                        noticeListAdapter.addData(tempNoticeList);
                    } else {
                        ToastUtil.show(this, "已经到底了~");
                    }
                }
            } catch (JSONException e) {
                // A parse error is only printed; page is not rolled back here.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(String results, String type) {
        xt_notice_spring.onFinishFreshAndLoad();
        // A failed later page is asked for again by the next pull.
        if (type.equals("getNoticeListLoadMore")) {
            // For example, if page 3 fails, page drops back to 2, and the next pull-up asks for 3
            // again.
            page -= 1;
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String type) {
        // A cancelled request also stops the animation, but unlike a failure it does not roll page
        // back.
        xt_notice_spring.onFinishFreshAndLoad();
    }
}
