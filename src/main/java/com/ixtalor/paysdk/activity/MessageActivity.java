package com.ixtalor.paysdk.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.FeedBackBean;
import com.ixtalor.paysdk.bean.PcenterActiveBean;
import com.ixtalor.paysdk.bean.PcenterNoticeBean;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/***
 * 消息总页
 */
public class MessageActivity extends XTBaseActivity implements NetWorkCallback {

    private static final String TAG = "MessageActivity";
    private FrameLayout frameLayout;//用来承载不同页面
    /**
     * Static so child pages can call hideFrameLayoutFull without a host reference. Each onCreate
     * overwrites it, so it always refers to the overlay of the most recently created
     * MessageActivity.
     */
    private static FrameLayout frameLayoutFull;//用来承载不同页面--全屏页面
    /**
     * Tab pages run as embedded activities under this manager, and their decor views are placed
     * into frameLayout. With single mode on, starting one page pauses the one started before it.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);
    TextView tab_notice, tab_active, tab_feedback;
    TextView bubble_notice, bubble_active, bubble_feedback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_message"));
        // Must come before any startActivity on the manager, including the one at the end of
        // onCreate. It restores saved state and brings the manager to the created state that
        // embedded pages are raised to.
        localActivityManager.dispatchCreate(savedInstanceState);
        // initView runs first because the listeners and the network replies both touch the views
        // it looks up.
        initView();
        initListener();
        initData();
        // Clearing first keeps exactly one page in the container.
        frameLayout.removeAllViews();
        Intent intent = new Intent(this, NoticeActivity.class);
        // With CLEAR_TOP, starting under an id that already exists finishes the old embedded page
        // and starts a new one. The exception is a page whose launch mode keeps it running. So
        // each tap reloads the page rather than resuming it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        frameLayout.addView(localActivityManager.startActivity("NoticeActivity", intent).getDecorView());
        // The page's onCreate runs inside startActivity, before this setter. Only its later
        // callbacks can see this host.
        NoticeActivity.setContext(MessageActivity.this);
    }

    private void initView() {
        frameLayout = findViewById(getId("xt_fl_activity_message"));
        frameLayoutFull = findViewById(getId("xt_fl_activity_message_full"));
        tab_notice = findViewById(getId("xt_message_tab_notice"));
        tab_active = findViewById(getId("xt_message_tab_active"));
        tab_feedback = findViewById(getId("xt_message_tab_feedback"));
        bubble_notice = findViewById(getId("xt_message_bubble_notice"));
        bubble_active = findViewById(getId("xt_message_bubble_active"));
        bubble_feedback = findViewById(getId("xt_message_bubble_feedback"));

        // Matches the notice page that onCreate loads, so the selected tab and the shown page
        // agree.
        tab_notice.setSelected(true);
    }

    private void initListener() {
        tab_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three handlers follow the same steps. They swap the content, keep exactly
                // one tab selected, and then hand the new page this host.
                frameLayout.removeAllViews();
                Intent intent = new Intent(MessageActivity.this, NoticeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                frameLayout.addView(localActivityManager.startActivity("NoticeActivity", intent).getDecorView());
                tab_notice.setSelected(true);
                tab_active.setSelected(false);
                tab_feedback.setSelected(false);
                NoticeActivity.setContext(MessageActivity.this);
            }
        });
        tab_active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameLayout.removeAllViews();
                Intent intent = new Intent(MessageActivity.this, ActiveActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                frameLayout.addView(localActivityManager.startActivity("ActiveActivity", intent).getDecorView());
                tab_notice.setSelected(false);
                tab_active.setSelected(true);
                tab_feedback.setSelected(false);
                ActiveActivity.setContext(MessageActivity.this);
            }
        });
        tab_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameLayout.removeAllViews();
                Intent intent = new Intent(MessageActivity.this, FeedBackActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                frameLayout.addView(localActivityManager.startActivity("FeedBackActivity", intent).getDecorView());
                tab_notice.setSelected(false);
                tab_active.setSelected(false);
                tab_feedback.setSelected(true);
                FeedBackActivity.setContext(MessageActivity.this);
            }
        });
    }

    /**
     * Fires three independent requests. Replies can arrive in any order and are told apart only by
     * their tag in onSuccess.
     */
    public void initData() {
        initNotice();
        initActive();
        initFeedBack();
    }

    /**
     * 初始化通知数据
     */
    private void initNotice() {
        LoginUserModel model = LoginUserModel.getInstance();
        LoginSubUserModel subModel = LoginSubUserModel.getInstance();
        // The sub-user uid is required here even though only the token is sent.
        if (model == null || TextUtils.isEmpty(model.getToken()) || subModel == null || android.text.TextUtils.isEmpty(subModel.getUid())) {
            ToastUtil.show(this, "请先登录");
            return;
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("token", model.getToken());//用户标识
        // Only page 1 is requested. onSuccess reads only total and readTotal from it, to drive the
        // unread badge.
        maps.put("page", "1");//分页
        // This tag must match the string tested in onSuccess, or the reply is ignored.
        HttpCom.POST(NetRequestURL.getMessageList, this, maps, "getNoticeListCount");
    }

    /**
     * 初始化活动数据
     */
    private void initActive() {
        LoginUserModel model = LoginUserModel.getInstance();
        LoginSubUserModel subModel = LoginSubUserModel.getInstance();
        if (model == null || TextUtils.isEmpty(model.getToken()) || subModel == null || android.text.TextUtils.isEmpty(subModel.getUid())) {
            ToastUtil.show(this, "请先登录");
            return;
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("token", model.getToken());//用户标识
        maps.put("page", "1");//分页
        HttpCom.POST(NetRequestURL.getSysActivity, this, maps, "getActiveListCount");
    }

    /**
     * 初始化反馈数据
     */
    private void initFeedBack() {
        LoginUserModel model = LoginUserModel.getInstance();
        LoginSubUserModel subModel = LoginSubUserModel.getInstance();
        if (model == null || TextUtils.isEmpty(model.getToken()) || subModel == null || android.text.TextUtils.isEmpty(subModel.getUid())) {
            ToastUtil.show(this, "请先登录");
            return;
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("token", model.getToken());//用户标识
        maps.put("page", "1");//分页
        HttpCom.POST(NetRequestURL.getFeedBack, this, maps, "getFeedBackCount");
    }

    /**
     * 打开通知详情页面
     *
     * @param noticeBean
     * @param noticeActivity
     */
    public void showNoticeDetActivity(PcenterNoticeBean noticeBean, NoticeActivity noticeActivity) {
        // The overlay is null until initView has run, and the call is then a no-op.
        if (frameLayoutFull != null) {
            frameLayoutFull.removeAllViews();
            Intent intent = new Intent(this, NoticeDetActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The bean must be Serializable or Parcelable for this putExtra overload.
            intent.putExtra("noticeBean", noticeBean);
            // Unlike the tab pages, the detail page gets its host and list page before
            // startActivity, so they are already set during its onCreate.
            NoticeDetActivity.setContext(this, noticeActivity);
            View view = localActivityManager.startActivity("NoticeDetActivity", intent).getDecorView();
            frameLayoutFull.addView(view);
            // The overlay is shown above the tab content and covers it until one of the hide
            // methods runs.
            frameLayoutFull.setVisibility(View.VISIBLE);
            frameLayoutFull.setClickable(true);//消费成功 事件不继续往下传递。
        }
    }

    /**
     * 打开活动详情页面
     *
     * @param activeBean
     * @param activeActivity
     */
    public void showActiveDetActivity(PcenterActiveBean activeBean, ActiveActivity activeActivity) {
        if (frameLayoutFull != null) {
            frameLayoutFull.removeAllViews();
            Intent intent = new Intent(this, ActiveDetActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("activeBean", activeBean);
            ActiveDetActivity.setContext(this, activeActivity);
            View view = localActivityManager.startActivity("ActiveDetActivity", intent).getDecorView();
            frameLayoutFull.addView(view);
            frameLayoutFull.setVisibility(View.VISIBLE);
            frameLayoutFull.setClickable(true);//消费成功 事件不继续往下传递。
        }
    }

    /**
     * 打开反馈详情页面
     *
     * @param feedbackBean
     * @param feedBackActivity
     */
    public void showFeedBackDetActivity(FeedBackBean feedbackBean, FeedBackActivity feedBackActivity) {
        if (frameLayoutFull != null) {
            frameLayoutFull.removeAllViews();
            Intent intent = new Intent(this, FeedBackDetActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("feedbackBean", feedbackBean);
            FeedBackDetActivity.setContext(this, feedBackActivity);
            View view = localActivityManager.startActivity("FeedBackDetActivity", intent).getDecorView();
            frameLayoutFull.addView(view);
            frameLayoutFull.setVisibility(View.VISIBLE);
            frameLayoutFull.setClickable(true);//消费成功 事件不继续往下传递。
        }
    }

    /**
     * Same steps as hideFrameLayoutFull. It clears and hides the overlay and stops it taking
     * touches, so the tab page below becomes usable again.
     */
    public void closeFrameLayoutFull() {
        if (frameLayoutFull != null) {
            frameLayoutFull.removeAllViews();
            frameLayoutFull.setVisibility(View.INVISIBLE);
            frameLayoutFull.setClickable(false);
        }
    }

    /**
     * Static so detail pages can close the overlay without holding this activity. It acts on the
     * overlay of the last created instance.
     */
    public static void hideFrameLayoutFull() {
        if (frameLayoutFull != null) {
            frameLayoutFull.removeAllViews();
            frameLayoutFull.setVisibility(View.INVISIBLE);
            frameLayoutFull.setClickable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e(TAG, "onResume");
        // Forwarding lifecycle calls is what makes embedded pages resume, pause and stop with the
        // host. Without it they stay in their last state.
        localActivityManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e(TAG, "onPause");
        // Passing true reports the host as finishing on every pause, not only when it really
        // finishes.
        localActivityManager.dispatchPause(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.e(TAG, "onStop");
        localActivityManager.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "onDestroy");
        localActivityManager.dispatchDestroy(isFinishing());
    }

    /**
     * Each tag sets its own badge. Unread is total minus readTotal. For example, total 5 and
     * readTotal 3 gives 2, so the badge is visible. Total 3 and readTotal 3 gives 0, so it is
     * hidden. A missing key reads as 0 through optInt.
     */
    @Override
    public void onSuccess(String result, String tag) {
        LogUtils.i(TAG, "消息列表数据：" + result);
        if (tag.equals("getNoticeListCount")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                // Code 1 is success. Any other code leaves the badge as it was.
                if (code == 1) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    int total = data.optInt("total");//总数
                    int readTotal = data.optInt("readTotal");//已读数
                    if (total - readTotal > 0) {
                        bubble_notice.setVisibility(View.VISIBLE);
                    } else {
                        bubble_notice.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (tag.equals("getActiveListCount")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                if (code == 1) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    int total = data.optInt("total");//总数
                    int readTotal = data.optInt("readTotal");//已读数
                    if (total - readTotal > 0) {
                        bubble_active.setVisibility(View.VISIBLE);
                    } else {
                        bubble_active.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (tag.equals("getFeedBackCount")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                if (code == 1) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    int total = data.optInt("total");//总数
                    int readTotal = data.optInt("readTotal");//已读数
                    if (total - readTotal > 0) {
                        bubble_feedback.setVisibility(View.VISIBLE);
                    } else {
                        bubble_feedback.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Failures and cancellations leave all badges unchanged.
     */
    @Override
    public void onFailure(String result, String tag) {

    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String tag) {

    }
}
