/*
 * Holds one pay-method entry of an order as three strings. The amount stays a string, so a caller
 * that adds up or compares amounts must parse it first.
 */
package com.ixtalor.paysdk.bean.pay;

/** One pay method entry of an order: code, amount and the voucher or coupon id. */
public class XTPayTypeBean {

    /**
     * The field names keep their underscores, and the accessors follow them, as in getPay_code and
     * setPay_extend_id.
     */
    private String pay_code;
    private String pay_amount;
    private String pay_extend_id;

    public String getPay_code() {
        return pay_code;
    }

    public void setPay_code(String pay_code) {
        this.pay_code = pay_code;
    }

    public String getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(String pay_amount) {
        this.pay_amount = pay_amount;
    }

    public String getPay_extend_id() {
        return pay_extend_id;
    }

    public void setPay_extend_id(String pay_extend_id) {
        this.pay_extend_id = pay_extend_id;
    }
}
