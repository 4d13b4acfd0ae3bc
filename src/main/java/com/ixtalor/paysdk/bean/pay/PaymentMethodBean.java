/*
 * A plain data holder for one payment method: a channel code, a display name and an integer enable
 * flag, with getters and setters and no validation.
 */
package com.ixtalor.paysdk.bean.pay;

public class PaymentMethodBean {
    private String pay_code;// 渠道编码
    private String pay_code_name;   //支付方式
    private int is_enable;  //是否可用

    public String getPay_code() {
        return pay_code;
    }

    public void setPay_code(String pay_code) {
        this.pay_code = pay_code;
    }

    public String getPay_code_name() {
        return pay_code_name;
    }

    public void setPay_code_name(String pay_code_name) {
        this.pay_code_name = pay_code_name;
    }

    public int getIs_enable() {
        return is_enable;
    }

    public void setIs_enable(int is_enable) {
        this.is_enable = is_enable;
    }
}
