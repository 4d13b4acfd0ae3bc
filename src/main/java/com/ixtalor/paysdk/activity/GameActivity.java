/*
 * Hosts four tabbed child screens (discount, gift, activity and trading) whose windows are
 * embedded as views through a LocalActivityManager. frameLayout holds the current tab's decor view
 * and is swapped on each tab click. The static frameLayoutFull overlays detail screens opened by
 * the show methods and is cleared by hideFrameLayoutFull. Each tab activity is handed this
 * activity through its static setContext; GiftActivity uses it to open gift details in the
 * overlay. At start the class also posts the user's token to fetch tab counts, and it forwards
 * create, resume, pause and stop to the manager so the embedded screens follow this activity's
 * lifecycle.
 */
package com.ixtalor.paysdk.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.AdvisoryBean;
import com.ixtalor.paysdk.bean.GiftBean;
import com.ixtalor.paysdk.bean.MovableBean;
import com.ixtalor.paysdk.bean.RecommendGameBean;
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

/**
 * desc：游戏交易中心子page 放置4个page：优惠、礼包、活动、交易
 */

public class GameActivity extends XTBaseActivity implements NetWorkCallback {

    private static String TAG = "GameActivity";

    private FrameLayout frameLayout;
    /**
     * Static so that the static hideFrameLayoutFull can reach it; it points at the overlay of
     * whichever GameActivity last ran initView.
     */
    private static FrameLayout frameLayoutFull;

    /**
     * 优惠
     */
    private LinearLayout layoutDiscount;
    private TextView tvDiscount;
    private TextView tvDiscountNum;

    /**
     * 礼包
     */
    private LinearLayout layoutGift;
    private TextView tvGift;
    private TextView tvGiftNum;

    /**
     * 活动
     */
    private LinearLayout layoutActive;
    private TextView tvActive;
    private TextView tvActiveNum;

    /**
     * 交易
     */
    private LinearLayout layoutTransaction;
    private TextView tvTransaction;
    private TextView tvTransactionNum;

    // localActivityManager 管理activity，使用startActivity()添加activity，同时添加activity的view
    @SuppressWarnings("deprecation")
    final LocalActivityManager localActivityManager = new LocalActivityManager(this,
            true);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_game"));
        // Hands the saved state to the manager before initView starts the first embedded tab
        // through it.
        localActivityManager.dispatchCreate(savedInstanceState);

        initView();
        initListener();
        initData();
    }

    private void initView() {
        frameLayout = findViewById(getId("xt_fl_activity_game"));
        frameLayoutFull = findViewById(getId("xt_fl_activity_game_full"));

        layoutDiscount = findViewById(getId("xt_layout_discount"));
        tvDiscount = findViewById(getId("xt_tv_discount"));
        tvDiscountNum = findViewById(getId("xt_tv_discount_count"));

        layoutGift = findViewById(getId("xt_layout_gift"));
        tvGift = findViewById(getId("xt_tv_gift"));
        tvGiftNum = findViewById(getId("xt_tv_gift_count"));

        layoutActive = findViewById(getId("xt_layout_active"));
        tvActive = findViewById(getId("xt_tv_active"));
        tvActiveNum = findViewById(getId("xt_tv_active_count"));

        layoutTransaction = findViewById(getId("xt_layout_transaction"));
        tvTransaction = findViewById(getId("xt_tv_transaction"));
        tvTransactionNum = findViewById(getId("xt_tv_transaction_count"));

        // 默认加载DiscountActivity
        tvDiscount.setSelected(true);
        // Opens the discount tab by default, as the discount branch of onClickListener does, but
        // without setTextSizeAndSelect, so the label is selected while keeping the layout's text
        // size.
        frameLayout.removeAllViews();
        final Intent startIntent = new Intent(GameActivity.this, DiscountActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The string is the manager's id for this embedded activity, the same id the discount tab
        // click uses; the returned window's decor view becomes the tab content.
        frameLayout.addView(localActivityManager.startActivity("DiscountActivity", startIntent)
                .getDecorView());
        // setContext follows startActivity, so the reference is stored only after the embedded
        // screen has been started.
        DiscountActivity.setContext(GameActivity.this);
    }

    private void initListener() {
        layoutDiscount.setOnClickListener(onClickListener);
        layoutGift.setOnClickListener(onClickListener);
        layoutActive.setOnClickListener(onClickListener);
        layoutTransaction.setOnClickListener(onClickListener);
    }

    private void initData() {
        LoginUserModel loginUser = LoginUserModel.getInstance();
        // Without a logged-in user with a token, a toast asks the user to log in and the tab
        // counts stay as the layout sets them.
        if (loginUser == null || TextUtils.isEmpty(loginUser.getToken())) {
            ToastUtil.show(this, "请先登录");
            return;
        }

        Map<String, String> params = new HashMap<>();
        String token = loginUser.getToken();
        params.put("token", token);
        // The reply is matched in onSuccess by the tag "getGameCount".
        HttpCom.POST(NetRequestURL.getGameCount, this, params, "getGameCount");
    }

    /**
     * 显示GiftInfoActivity详情。
     *
     * @param giftBean
     * @param giftActivity
     */
    public void showGiftInfoActivity(GiftBean giftBean, GiftActivity giftActivity) {
        // All four show methods follow one pattern: clear the overlay, embed the detail activity
        // with its bean as an intent extra, then make the overlay visible and clickable so that it
        // takes the touches above the tabs. Before initView has run, they do nothing.
        if (frameLayoutFull != null) {
            frameLayoutFull.removeAllViews();

            final Intent startIntent = new Intent(this, GiftInfoActivity.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startIntent.putExtra("giftBean", giftBean);
            // The detail goes into the overlay rather than frameLayout, so the current tab's view
            // stays underneath.
            frameLayoutFull.addView(localActivityManager.startActivity("GiftInfoActivity", startIntent)
                    .getDecorView());
            // Only the gift detail receives setContext, getting both this activity and the
            // GiftActivity that opened it.
            GiftInfoActivity.setContext(this, giftActivity);

            frameLayoutFull.setVisibility(View.VISIBLE);
            frameLayoutFull.setClickable(true);
        }
    }

    /**
     * 显示活动详情
     *
     * @param movableBean
     */
    public void showMovableInfoActivity(MovableBean movableBean) {
        if (frameLayoutFull != null) {
            frameLayoutFull.removeAllViews();

            final Intent startIntent = new Intent(this, MovableInfoActivity.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The activity detail gets its data only through the "movableBean" extra; no
            // setContext call follows, unlike the gift detail.
            startIntent.putExtra("movableBean", movableBean);
            frameLayoutFull.addView(localActivityManager.startActivity("MovableInfoActivity", startIntent)
                    .getDecorView());

            frameLayoutFull.setVisibility(View.VISIBLE);
            frameLayoutFull.setClickable(true);
        }
    }

    /**
     * 显示资讯详情
     *
     * @param advisoryBean
     */
    public void showAdvisoryInfoActivity(AdvisoryBean advisoryBean) {
        if (frameLayoutFull != null) {
            frameLayoutFull.removeAllViews();

            final Intent startIntent = new Intent(this, AdvisoryInfoActivity.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The news detail likewise receives only the "advisoryBean" extra.
            startIntent.putExtra("advisoryBean", advisoryBean);
            frameLayoutFull.addView(localActivityManager.startActivity("AdvisoryInfoActivity", startIntent)
                    .getDecorView());

            frameLayoutFull.setVisibility(View.VISIBLE);
            frameLayoutFull.setClickable(true);
        }
    }

    /**
     * 显示推荐游戏详情
     *
     * @param recommendGameBean
     */
    public void showRecommendInfoActivity(RecommendGameBean recommendGameBean) {
        if (frameLayoutFull != null) {
            frameLayoutFull.removeAllViews();

            final Intent startIntent = new Intent(this, RecommendInfoActivity.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The recommended-game detail receives only the "recommendGameBean" extra.
            startIntent.putExtra("recommendGameBean", recommendGameBean);
            frameLayoutFull.addView(localActivityManager.startActivity("RecommendInfoActivity", startIntent)
                    .getDecorView());

            frameLayoutFull.setVisibility(View.VISIBLE);
            frameLayoutFull.setClickable(true);
        }
    }

    /**
     * 取消全屏详情
     */
    public static void hideFrameLayoutFull() {
        // Being static, it acts on whichever overlay initView last stored. INVISIBLE hides the
        // overlay while keeping its layout space, and turning clickable off returns touches to the
        // tabs.
        if (frameLayoutFull != null) {
            frameLayoutFull.removeAllViews();
            frameLayoutFull.setVisibility(View.INVISIBLE);
            frameLayoutFull.setClickable(false);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tabs are told apart by comparing the clicked view's id with getId for each layout
            // name; a view that matches none of the four changes nothing.
            if (v.getId() == getId("xt_layout_discount")) {
                // Each branch resets the highlights, clears frameLayout so that only one tab view
                // is shown, embeds the tab activity under its own id, then passes this activity to
                // it through setContext.
                setTextSizeAndSelect(tvDiscount);
                frameLayout.removeAllViews();
                final Intent startIntent = new Intent(GameActivity.this, DiscountActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                frameLayout.addView(localActivityManager.startActivity("DiscountActivity", startIntent)
                        .getDecorView());
                DiscountActivity.setContext(GameActivity.this);

            } else if (v.getId() == getId("xt_layout_gift")) {
                setTextSizeAndSelect(tvGift);
                frameLayout.removeAllViews();
                final Intent startIntent = new Intent(GameActivity.this, GiftActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                frameLayout.addView(localActivityManager.startActivity("GiftActivity", startIntent)
                        .getDecorView());
                GiftActivity.setContext(GameActivity.this);

            } else if (v.getId() == getId("xt_layout_active")) {
                setTextSizeAndSelect(tvActive);
                frameLayout.removeAllViews();
                final Intent startIntent = new Intent(GameActivity.this, MovableActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                frameLayout.addView(localActivityManager.startActivity("MovableActivity", startIntent)
                        .getDecorView());
                MovableActivity.setContext(GameActivity.this);

            } else if (v.getId() == getId("xt_layout_transaction")) {
                setTextSizeAndSelect(tvTransaction);
                frameLayout.removeAllViews();
                final Intent startIntent = new Intent(GameActivity.this, TransactionActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                frameLayout.addView(localActivityManager.startActivity("TransactionActivity", startIntent)
                        .getDecorView());
                TransactionActivity.setContext(GameActivity.this);
            }
        }
    };

    /**
     * 重置所有TextView的大小和选中状态，并放大选中的TextView
     *
     * @param textView
     */
    private void setTextSizeAndSelect(TextView textView) {
        // Every label goes back to 12sp and unselected before the chosen one becomes 16sp and
        // selected, so exactly one of the four labels is highlighted after each call.
        tvDiscount.setSelected(false);
        tvDiscount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        tvGift.setSelected(false);
        tvGift.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        tvActive.setSelected(false);
        tvActive.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        tvTransaction.setSelected(false);
        tvTransaction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        textView.setSelected(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    @Override
    public void onSuccess(String result, String method) {
        // Only the "getGameCount" reply is handled; replies under any other tag are ignored.
        if (method.equals("getGameCount")) {
            LogUtils.logerI(TAG, "游戏模块优惠交易数量：" + result);
            try {
                JSONObject obj = new JSONObject(result);
                int code = obj.optInt("code");
                if (code == 1) {
                    JSONObject dataObj = obj.optJSONObject("data");
                    int gift_total = dataObj.optInt("gift_total");
                    // A positive count is shown in parentheses, e.g. 3 becomes "(3)". Zero, a
                    // negative value or an absent key (optInt gives 0) clears the label, and the
                    // trading total below follows the same rule.
                    if (gift_total > 0) {
                        tvGiftNum.setText("(" + gift_total + ")");
                    } else {
                        tvGiftNum.setText("");
                    }
                    int ctivity_total = dataObj.optInt("ctivity_total");
                    int trading_total = dataObj.optInt("trading_total");
                    if (trading_total > 0) {
                        tvTransactionNum.setText("(" + trading_total + ")");
                    } else {
                        tvTransactionNum.setText("");
                    }
                }
            } catch (JSONException e) {
                // A malformed body is logged, and the count labels keep their previous text.
                e.printStackTrace();
                LogUtils.e(TAG, method + ":数据解析异常");
            }
        }
    }

    /**
     * Failed and cancelled count requests are ignored, so the labels keep their current text.
     */
    @Override
    public void onFailure(String result, String method) {

    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String method) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e(TAG, "onResume");
        // Resume, pause and stop are passed on to the manager so the embedded tab and detail
        // activities move through these states with this one.
        localActivityManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        localActivityManager.dispatchPause(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        localActivityManager.dispatchStop();
    }
}
