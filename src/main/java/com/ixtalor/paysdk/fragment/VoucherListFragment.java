/*
 * Voucher tab of the card list: it reuses the CouponListFragment tabs, building each page with
 * TicketPageFragment.newInstance(true, index) and counting items through the getMyVoucherNumber
 * URL.
 */
package com.ixtalor.paysdk.fragment;

import android.app.Fragment;

import com.ixtalor.paysdk.http.NetRequestURL;

/**
 * 我的卡券 - 代金券：未使用 / 已使用 / 已过期 三个子列表（getMyVoucher）
 */
public class VoucherListFragment extends CouponListFragment {

    @Override
    protected Fragment createPage(int index) {
        return TicketPageFragment.newInstance(true, index);
    }

    @Override
    protected String countUrl() {
        return NetRequestURL.getMyVoucherNumber;
    }
}
