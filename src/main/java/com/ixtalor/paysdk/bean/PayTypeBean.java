/*
 * Serializable description of one payment option: its code, display name, type, icon, amount,
 * password and selection fields. All of these are strings except total and enabled. The class
 * holds no logic, and every field has a getter and setter. The field declarations sit between the
 * accessors, but they form one flat set of properties.
 */
package com.ixtalor.paysdk.bean;

import java.io.Serializable;

public class PayTypeBean implements Serializable {

    private String pay_code;
    private String pay_code_name;
    private String pay_type;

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

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getMust_pwd() {
        return must_pwd;
    }

    public void setMust_pwd(String must_pwd) {
        this.must_pwd = must_pwd;
    }

    /**
     * total is an int that defaults to 0, while max_choose_num is a String, so comparing the two
     * means parsing max_choose_num first.
     */
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getHas_choose() {
        return has_choose;
    }

    public void setHas_choose(String has_choose) {
        this.has_choose = has_choose;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * must_pwd and has_choose are strings rather than booleans, and nothing in this class
     * interprets their values.
     */
    private String must_pwd;
    private int total;
    private String has_choose;
    private String icon;

    public String getMax_choose_num() {
        return max_choose_num;
    }

    public void setMax_choose_num(String max_choose_num) {
        this.max_choose_num = max_choose_num;
    }

    private String max_choose_num;

    public String getStrSelect() {
        return strSelect;
    }

    public void setStrSelect(String strSelect) {
        this.strSelect = strSelect;
    }

    public String getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(String pay_amount) {
        this.pay_amount = pay_amount;
    }

    private String strSelect;

    private String pay_amount;


    /**
     * The only field with its own initial value, so a new instance counts as enabled until
     * setEnabled(false) is called.
     */
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getSecondaryPwd() {
        return secondaryPwd;
    }

    public void setSecondaryPwd(String secondaryPwd) {
        this.secondaryPwd = secondaryPwd;
    }

    /**
     * secondaryPwd is not transient, so it is written out with the rest of the object when
     * serialized.
     */
    private String secondaryPwd;
}
