/*
 * Hosts the coupon list and the voucher list as two tabs that share one fragment container.
 * onCreate inflates the layout, then initView selects the coupon tab, gets the FragmentManager and
 * adds a coupon list through setNumberPages(0). initListener wires the tabs so that each click
 * swaps the container's content and restyles both tab labels. Back closes the panel through
 * AccountActivity's static hideFrameLayout; this activity itself is not finished.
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
import com.ixtalor.paysdk.fragment.CouponListFragment;
import com.ixtalor.paysdk.fragment.VoucherListFragment;

/**
 * @ClassName TicketListActivity
 * @Description:卡券列表界面
 */

public class TicketListActivity extends XTBaseActivity {

    private LinearLayout ll_back;
    private TextView xt_tv_title;

    private TextView tvVoucher;//代金券
    private TextView tvCoupon;//优惠券

    /**
     * Each tab's fragment is created on the first click of that tab and reused after that, so
     * switching back and forth does not build new list fragments.
     */
    private VoucherListFragment voucherListFragment = null;
    private CouponListFragment couponListFragment = null;
    private FragmentManager manager;
    /**
     * A new transaction is begun on every tab click, because a committed transaction cannot be
     * committed again.
     */
    private FragmentTransaction transaction;
    private Context mContext;
    public AccountActivity accountContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_ticket_list"));
        mContext = this;
        initView();
        initListener();
    }

    private void initView() {
        tvVoucher = findViewById(getId("xt_tv_voucher"));
        tvCoupon = findViewById(getId("xt_tv_coupon"));
        // The coupon tab starts selected, to match the coupon list that setNumberPages(0) adds
        // below.
        tvCoupon.setSelected(true);

        ll_back = findViewById(getId("ll_back"));
        xt_tv_title = findViewById(getId("xt_tv_title"));
        xt_tv_title.setText("我的卡券");
        // manager must be assigned before setNumberPages runs, because setNumberPages begins its
        // transaction on it.
        manager = getFragmentManager();
        setNumberPages(0);
    }

    private void initListener() {
        tvVoucher.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {

                                             // The chosen tab is marked selected at 16sp and the
                                             // other tab unselected at 12sp. The coupon click
                                             // below mirrors this.
                                             tvVoucher.setSelected(true);
                                             tvVoucher.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                             tvCoupon.setSelected(false);
                                             tvCoupon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                             if (null == voucherListFragment) {
                                                 voucherListFragment = new VoucherListFragment();
                                             }
                                             transaction = manager.beginTransaction();
                                             // replace removes every fragment in the container,
                                             // including the first coupon list added by
                                             // setNumberPages, before it shows the voucher list.
                                             transaction.replace(getId("xt_ticket_ll"), voucherListFragment);
                                             transaction.commit();
                                         }
                                     }
        );
        tvCoupon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            tvCoupon.setSelected(true);
                                            tvCoupon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                            tvVoucher.setSelected(false);
                                            tvVoucher.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                            // The first coupon click builds a new fragment,
                                            // because the instance added by setNumberPages is not
                                            // stored in couponListFragment.
                                            if (null == couponListFragment) {
                                                couponListFragment = new CouponListFragment();
                                            }
                                            transaction = manager.beginTransaction();
                                            transaction.replace(getId("xt_ticket_ll"), couponListFragment);
                                            transaction.commit();
                                        }
                                    }
        );

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the host panel in AccountActivity is hidden here.
                AccountActivity.hideFrameLayout();
            }
        });
    }


    /**
     * 根据传入的参数显示不同的卡券列表
     */
    private void setNumberPages(int i) {
        //无论怎样都先将软键盘隐藏
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }

        FragmentTransaction beginTransaction = manager.beginTransaction();
        // 0 adds the coupon list and 1 adds the voucher list. Any other value adds nothing and
        // commits an empty transaction.
        switch (i) {
            case 0:
                beginTransaction.add(getId("xt_ticket_ll"), new CouponListFragment());
                break;
            case 1:
                beginTransaction.add(getId("xt_ticket_ll"), new VoucherListFragment());
                break;
            default:
                break;
        }
        beginTransaction.commit();
    }

}
