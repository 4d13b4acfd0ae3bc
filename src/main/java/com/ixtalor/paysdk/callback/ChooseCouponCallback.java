/*
 * Callback passing an untyped Object for the chosen coupon, which implementers cast.
 */
package com.ixtalor.paysdk.callback;

public interface ChooseCouponCallback {

    void chooseCoupon(Object attach);
}
