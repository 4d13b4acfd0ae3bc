/*
 * Mutable coupon record that keeps counts, flags and some times as ints, and amount, threshold,
 * range and endtime as Strings. Unlike several sibling beans it is not Serializable, so it cannot
 * be put in an Intent as a Serializable extra as it stands.
 */
package com.ixtalor.paysdk.bean;

/** A coupon that can be claimed in the game center. */
public class DiscountBean {

    private int id;
    private String name;
    /**
     * amount and threshold are Strings, so comparing them needs parsing first: as text,
     * "10".compareTo("9") is negative, which ranks "10" below "9".
     */
    private String amount;
    private String threshold;
    /**
     * begintime and closetime are ints while endtime is a String, so the two kinds of time value
     * are stored in different forms and need different handling.
     */
    private int begintime;
    private int closetime;
    private int status;
    private int stock;
    private int total;
    private String range;
    private String endtime;
    /**
     * This starts at 0 for a new instance and changes only through setIs_receive.
     */
    private int is_receive;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getThreshold() {
        return threshold;
    }

    public void setThreshold(String threshold) {
        this.threshold = threshold;
    }

    public void setBegintime(int begintime) {
        this.begintime = begintime;
    }

    public void setClosetime(int closetime) {
        this.closetime = closetime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public int getIs_receive() {
        return is_receive;
    }

    public void setIs_receive(int is_receive) {
        this.is_receive = is_receive;
    }
}
