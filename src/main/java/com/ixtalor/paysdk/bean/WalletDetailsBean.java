/*
 * Non-Serializable record of one entry that keeps amount and type as Strings and several int ids
 * that start at 0. Only amount, type, createtime and title can be read back through getters.
 */
package com.ixtalor.paysdk.bean;

/** One record of the wallet details. */
public class WalletDetailsBean {

    private int id;
    /**
     * amount is a String, so summing records needs parsing first, and a value that is not a number
     * fails at that step.
     */
    private String amount;
    private int user_id;
    private String type;
    private String transaction_money_records_type;
    private int transaction_money_records_id;
    /**
     * createtime is a String, so ordering records by it follows text order, not time order.
     */
    private String createtime;
    private String title;

    public void setId(int id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTransaction_money_records_type(String transaction_money_records_type) {
        this.transaction_money_records_type = transaction_money_records_type;
    }

    public void setTransaction_money_records_id(int transaction_money_records_id) {
        this.transaction_money_records_id = transaction_money_records_id;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
