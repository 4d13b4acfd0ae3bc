/*
 * Hosts the order list: onCreate inflates a layout and puts a new order-list fragment into its
 * frame. The activity has no other logic, apart from a close method that hides the account
 * screen's frame through a static call on AccountActivity.
 */
package com.ixtalor.paysdk.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.fragment.OrderListFragment;

/**
 * 我的订单界面
 *
 */
public class MyOrderListdActivity extends XTBaseActivity {

    private static final String TAG = "MyOrderListdActivity";
    private FragmentManager manager;
    private AccountActivity accountContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_my_order_list"));
        initView();
        initListener();
        initData();
    }

    private void initView() {
        manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace empties the frame first, and each onCreate creates a new fragment rather than
        // reusing an earlier one.
        transaction.replace(getId("xt_activity_my_order_frame_layout"), new OrderListFragment());
        transaction.commit();
    }

    private void initListener() {

    }

    private void initData() {

    }

    /**
     * Hides the account screen's frame through a static call instead of finishing this activity.
     */
    public void closeOrderActivity() {
        AccountActivity.hideFrameLayout();
    }
}
