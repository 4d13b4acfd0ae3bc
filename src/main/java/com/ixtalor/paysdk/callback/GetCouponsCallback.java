/*
 * Callback handing one DiscountBean of coupons to the implementer.
 */
package com.ixtalor.paysdk.callback;

import com.ixtalor.paysdk.bean.DiscountBean;

public interface GetCouponsCallback {
    void getCoupons(DiscountBean discountBean);
}
