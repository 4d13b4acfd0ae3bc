/*
 * Shows the user's gift packs in two tabs that share one container, swapping a fragment into it
 * for each tab, and fills a count label for each tab from a server call. onCreate finds the views,
 * adds the first tab's fragment, wires the tab and back clicks, and then posts the login token.
 * The reply comes back through onSuccess, which writes the two counts. The tab handlers build one
 * fragment of each kind on first use and reuse it on later clicks, so switching tabs does not
 * recreate them.
 */
package com.ixtalor.paysdk.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.fragment.MyGiftBeUsedFragment;
import com.ixtalor.paysdk.fragment.MyGiftExpiredFragment;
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
 * description:我的礼包
 */

public class MyGiftListActivity extends XTBaseActivity implements NetWorkCallback {
    private LinearLayout llMyGift;
    private LinearLayout ll_back;
    private TextView tvUsed, tvExpired, tvExpiredCount, tvUsedCount;
    /**
     * Set in initView before setNumberPages runs, because setNumberPages begins its transaction on
     * it.
     */
    private FragmentManager manager;
    /**
     * Reassigned on every tab click; each click opens and commits its own transaction.
     */
    private FragmentTransaction transaction;
    /**
     * Created lazily by the first click on the used tab and kept afterwards, so the same instance
     * goes back into the container each time that tab is chosen.
     */
    private MyGiftBeUsedFragment beUsedFragment;
    private MyGiftExpiredFragment expiredFragment;
    private static String TAG = "MyGiftListActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name, and the calls that follow depend on this order:
        // initView finds views in this layout, and initListener needs the views initView found.
        setContentView(getLayout("xt_activity_my_gift_list"));
        initView();
        initListener();
        initData();
    }

    private void initView() {
        ll_back = findViewById(getId("ll_back"));
        tvUsed = findViewById(getId("xt_tv_used"));
        tvUsedCount = findViewById(getId("xt_tv_used_count"));
        tvExpired = findViewById(getId("xt_tv_expired"));
        tvExpiredCount = findViewById(getId("xt_tv_expired_count"));
        llMyGift = findViewById(getId("xt_my_gift_ll"));
        manager = getFragmentManager();
        // Needs manager from the line above. The fragment added here is a fresh instance held
        // apart from beUsedFragment, which only the tab click creates.
        setNumberPages(0);
        // The first tab starts selected but keeps the layout's text size until a tab is clicked,
        // since only the click handlers set the 16sp and 12sp sizes.
        tvUsed.setSelected(true);
    }

    private void initListener() {
        tvUsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen tab is marked selected and enlarged to 16sp, and the other tab is
                // cleared and shrunk to 12sp, so exactly one tab looks active.
                tvUsed.setSelected(true);
                tvUsed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tvExpired.setSelected(false);
                tvExpired.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                if (null == beUsedFragment) {
                    beUsedFragment = new MyGiftBeUsedFragment();
                }
                transaction = manager.beginTransaction();
                // replace removes whatever the container holds, including the fragment that
                // setNumberPages added, before it puts this one in.
                transaction.replace(getId("xt_my_gift_ll"), beUsedFragment);
                transaction.commit();
            }
        });
        tvExpired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvExpired.setSelected(true);
                tvExpired.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tvUsed.setSelected(false);
                tvUsed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                if (null == expiredFragment) {
                    expiredFragment = new MyGiftExpiredFragment();
                }
                transaction = manager.beginTransaction();
                transaction.replace(getId("xt_my_gift_ll"), expiredFragment);
                transaction.commit();
            }
        });
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls AccountActivity's static method, so the back button hides the frame of the
                // hosting account screen and does not finish this activity.
                AccountActivity.hideFrameLayout();
            }
        });
    }

    private void initData() {
        LoginUserModel userModel = LoginUserModel.getInstance();
        // Needs a model and a non-empty token; without them only a toast is shown and the count
        // labels keep the layout's text.
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
            Map<String, String> map = new HashMap<>();
            map.put("token", userModel.getToken());
            // The tag "getMyGiftTotal" comes back as the type argument of onSuccess, which is how
            // the reply is routed there.
            HttpCom.POST(NetRequestURL.getMyGiftTotal, this, map, "getMyGiftTotal");
        } else {
            ToastUtil.show(this, "请先登录");
        }
    }

    /**
     * Hides the soft keyboard, then adds the fragment for page 0 or page 1. Any other number
     * commits an empty transaction. It uses add rather than replace, so a second call would stack
     * a fragment on top of the first.
     */
    private void setNumberPages(int num) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        FragmentTransaction transaction = manager.beginTransaction();

        switch (num) {
            case 0:
                transaction.add(getId("xt_my_gift_ll"), new MyGiftBeUsedFragment());
                break;
            case 1:
                transaction.add(getId("xt_my_gift_ll"), new MyGiftExpiredFragment());
                break;
        }
        transaction.commit();
    }

    @Override
    public void onSuccess(String results, String type) {
        //获取礼包数量
        if (type.equals("getMyGiftTotal")) {
            LogUtils.logerI(TAG, "礼包数量：" + results);
            try {
                JSONObject result = new JSONObject(results);
                int code = result.optInt("code");
                // Only code 1 updates the labels; any other code leaves them as they were.
                if (code == 1) {
                    JSONObject data = result.optJSONObject("data");
                    //未使用总数量
                    int notTotal = data.optInt("not_total");
                    // For example, not_total 3 shows "(3)", while 0 or a missing key shows an
                    // empty label, so no count appears.
                    if (notTotal > 0) {
                        tvUsedCount.setText("(" + notTotal + ")");
                    } else {
                        tvUsedCount.setText("");
                    }
                    //已使用总数量
                    int useTotal = data.optInt("use_total");
                    if (useTotal > 0) {
                        // The use_total count is written into tvExpiredCount, the label beside the
                        // second tab. For example, use_total 5 shows "(5)".
                        tvExpiredCount.setText("(" + useTotal + ")");
                    } else {
                        tvExpiredCount.setText("");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(TAG, type + ":数据解析异常");
            }
        }
    }

    @Override
    public void onFailure(String results, String type) {

    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String type) {

    }
}
