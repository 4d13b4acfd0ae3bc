/*
 * Int constants for pay types: WX is 1, ZFB 2, voucher 3 and combined 4.
 */
package com.ixtalor.paysdk.common;

public class PayTypeCode {
    public static final int WX=1;
    public static final int ZFB=2;
    //代金券
    public static final int VOUCHER=3;
    //组合支付：余额支付+第三方支付
    public static final int COMPLEX=4;
}
