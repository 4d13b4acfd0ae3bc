/*
 * Lists the user's feedback messages in a pull-to-refresh list and hands a tapped message that has
 * a reply to MessageActivity for display. Requests go through HttpCom.POST with this activity as
 * the callback. The tag "getFeedBack" rebuilds the list from page 1, while "getFeedBackLoadMore"
 * appends the next page, and a failure or cancellation on that tag steps the page back.
 * feedbackList follows the adapter's rows so that a click position can be mapped to a bean. Page 1
 * is requested from onCreate and again on every onResume.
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

import com.ixtalor.paysdk.adapter.FeedBackAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.FeedBackBean;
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
 * Description:反馈消息列表
 */

public class FeedBackActivity extends XTBaseActivity implements NetWorkCallback, Serializable {
    private static final String TAG = "FeedBackActivity";
    /**
     * Created with this activity as parent and singleMode true, so at most one hosted child
     * activity is resumed at a time.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);
    public FrameLayout frameLayout_feedback_group;
    private SpringView xt_feedback_spring;
    private ListView xt_feedback_list;
    /**
     * Starts empty, is replaced on each page-1 reply and grows with each later page, in the same
     * order as the adapter's rows.
     */
    private List<FeedBackBean> feedbackList = new ArrayList<>();
    private FeedBackAdapter feedbackListAdapter;
    /**
     * Page of the last request. initData resets it to 1, loadMore raises it, and a failed or
     * cancelled load-more lowers it.
     */
    private int page = 1;
    private static MessageActivity messageActivity;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    private ImageView ivNoDataIcon;
    /**
     * The last tapped message, kept after the click handler returns.
     */
    FeedBackBean feedBackBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_feedback"));
        // Passes the saved state to the manager from onCreate so the child activities it hosts can
        // be restored.
        localActivityManager.dispatchCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        frameLayout_feedback_group = findViewById(getId("frameLayout_feedback_group"));
        xt_feedback_spring = findViewById(getId("xt_feedback_spring"));
        xt_feedback_list = findViewById(getId("xt_feedback_list"));
        layoutNoDataRoot = findViewById(getId("xt_layout_no_data_root"));
        tvNoData = findViewById(getId("xt_tv_no_data"));
        ivNoDataIcon = findViewById(getId("xt_iv_no_data_icon"));
        // The empty-state icon is set here, before any reply decides whether the empty view is
        // shown.
        ivNoDataIcon.setImageResource(getDrawable("xt_no_data_msg"));
        xt_feedback_spring.setType(SpringView.Type.FOLLOW);
        xt_feedback_spring.setListener(onFreshListener);
        xt_feedback_spring.setHeader(new SimpleHeader(this));
        xt_feedback_spring.setFooter(new SimpleFooter(this));
        feedbackListAdapter = new FeedBackAdapter(this);
        xt_feedback_list.setAdapter(feedbackListAdapter);
        xt_feedback_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.e(TAG, "点击了第" + position + "个");
                // The list starts empty and mirrors the adapter, so positions always match rows.
                if (feedbackList != null) {
                    feedBackBean = feedbackList.get(position);
                    // A message with status 0 only gets a "no reply yet" toast. Any other status
                    // goes on to the detail view.
                    if(feedBackBean.getStatus() == 0) {
                        ToastUtil.show(FeedBackActivity.this, "该问题暂无回复！");
                        return;
                    }
                    // Nothing opens until setContext has supplied a MessageActivity. This activity
                    // itself is passed along with the bean.
                    if (messageActivity != null) {
                        messageActivity.showFeedBackDetActivity(feedBackBean, FeedBackActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Static, so the MessageActivity given here is shared by every instance and stays set after
     * this screen is gone.
     */
    public static void setContext(MessageActivity activity) {
        messageActivity = activity;
    }

    /**
     * Needs both a user token and a sub-user uid, and the uid is sent as user_play. It is public
     * and also runs from onResume and pull-down refresh.
     */
    public void initData() {
        page = 1;
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        LoginSubUserModel loginSubUserModel = LoginSubUserModel.getInstance();
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())
                && loginSubUserModel != null && !android.text.TextUtils.isEmpty(loginSubUserModel.getUid())) {
            Map<String, String> params = new HashMap<>();
            params.put("token", loginUserModel.getToken());
            params.put("page", page + "");
            params.put("user_play", loginSubUserModel.getUid());
            HttpCom.POST(NetRequestURL.getFeedBack, this, params, "getFeedBack");
        } else {
            ToastUtil.show(this, "请先登录");
        }
    }

    /**
     * Posts token, page and user_play as initData does; the reply is appended under the tag
     * "getFeedBackLoadMore".
     */
    private void loadMore() {
        // page rises before the login check, so it grows even when no request is sent. A later
        // initData resets it.
        page++;
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            Map<String, String> params = new HashMap<>();
            params.put("token", loginUserModel.getToken());
            params.put("page", page + "");
            params.put("user_play", LoginSubUserModel.getInstance().getUid());
            HttpCom.POST(NetRequestURL.getFeedBack, this, params, "getFeedBackLoadMore");
        } else {
            ToastUtil.show(this, "请先登录");
        }

    }

    /**
     * Pull-down reloads from page 1, and pull-up asks for the next page.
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

    /**
     * Making the group clickable when shown lets it consume taps so they do not reach the views
     * behind it. Hiding uses INVISIBLE, which keeps its layout space, and both methods ignore
     * calls made before initView has set the view.
     */
    public void showFrameLayout() {
        if (frameLayout_feedback_group != null) {
            frameLayout_feedback_group.setVisibility(View.VISIBLE);
            frameLayout_feedback_group.setClickable(true);
        }
    }

    public void hideFrameLayout() {
        if (frameLayout_feedback_group != null) {
            frameLayout_feedback_group.setVisibility(View.INVISIBLE);
            frameLayout_feedback_group.setClickable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 each time the screen returns to the foreground. On first start this
        // follows the request made in onCreate, so page 1 is posted twice.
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
    public void onSuccess(String result, String method) {
        // The pull indicator is stopped before the tag is checked, so it ends for every reply.
        xt_feedback_spring.onFinishFreshAndLoad();
        LogUtils.i(TAG, "FeedBack列表数据：" + result);
        if (method.equals("getFeedBack")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                // optInt gives 0 for a missing code, so such a reply only toasts msg and leaves
                // the current list and views unchanged.
                if (code == 1) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    int total = dataObject.optInt("total");
                    int readTotal = dataObject.optInt("readTotal");
                    // A fresh list replaces feedbackList before parsing, so rows from earlier
                    // pages are dropped and click positions index only this reply's rows.
                    feedbackList = new ArrayList<>();
                    JSONArray dataArray = dataObject.optJSONArray("opinionList");
                    if (dataArray != null && dataArray.length() > 0) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataItem = dataArray.optJSONObject(i);
                            FeedBackBean dataListBean = new FeedBackBean();
                            dataListBean.setId(dataItem.optInt("id"));
                            dataListBean.setMessage(dataItem.optString("message"));
                            dataListBean.setStatus(dataItem.optInt("status"));
                            dataListBean.setCreatetime(dataItem.optString("createtime"));
                            dataListBean.setIs_read(dataItem.optInt("is_read"));
                            feedbackList.add(dataListBean);
                        }
                        feedbackListAdapter.setData(feedbackList);
                        layoutNoDataRoot.setVisibility(View.GONE);
                        xt_feedback_spring.setVisibility(View.VISIBLE);
                    } else {
                        // An empty or missing opinionList hides the list and shows the "no
                        // messages" text.
                        tvNoData.setText("您还没有消息哦");
                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                        xt_feedback_spring.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.show(FeedBackActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse error also falls back to the empty-state view.
                tvNoData.setText("您还没有消息哦");
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                xt_feedback_spring.setVisibility(View.GONE);
            }
        }
        if (method.equals("getFeedBackLoadMore")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                // A non-success code on a later page is dropped silently, and page keeps its
                // raised value.
                if (code == 1) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    List<FeedBackBean> list = new ArrayList<>();
                    JSONArray dataArray = dataObject.optJSONArray("opinionList");
                    if (dataArray != null && dataArray.length() > 0) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataItem = dataArray.optJSONObject(i);
                            FeedBackBean dataListBean = new FeedBackBean();
                            dataListBean.setId(dataItem.optInt("id"));
                            dataListBean.setMessage(dataItem.optString("message"));
                            dataListBean.setStatus(dataItem.optInt("status"));
                            dataListBean.setCreatetime(dataItem.optString("createtime"));
                            dataListBean.setIs_read(dataItem.optInt("is_read"));
                            list.add(dataListBean);
                        }
                        // Appending to both feedbackList and the adapter keeps them in step, so 10
                        // plus 10 rows give positions 0 to 19 in each.
                        feedbackList.addAll(list);
                        feedbackListAdapter.addData(list);
                    } else {
                        // An empty later page only shows a toast. page is not stepped back, so the
                        // next pull asks for the page after it.
                        ToastUtil.show(FeedBackActivity.this, "没有更多了~");
                    }
                }
            } catch (JSONException e) {
                // A parse error leaves the list as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Failures and cancellations stop the pull indicator; a later page that did not come is asked
     * for again by the next pull.
     */
    @Override
    public void onFailure(String error, String method) {
        xt_feedback_spring.onFinishFreshAndLoad();
        if (method.equals("getFeedBackLoadMore")) {
            // For example, a failed request for page 3 returns page to 2, so the next loadMore
            // raises it to 3 again.
            page--;
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String method) {
        xt_feedback_spring.onFinishFreshAndLoad();
        // Cancelling is treated like a failure, including the page step-back.
        if (method.equals("getFeedBackLoadMore")) {
            page--;
        }
    }
}
