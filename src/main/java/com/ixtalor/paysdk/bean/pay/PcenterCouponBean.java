/*
 * Mutable record that mixes String money values, long times, int ids and status, and a selected
 * flag that starts false. Unlike VoucherBean it is not Serializable, so it cannot be passed as a
 * Serializable extra. Only id, name, amount, startfee, range, expire and the selection can be read
 * back.
 */
package com.ixtalor.paysdk.bean.pay;

/** A coupon, in the card pack lists and on the pay screen. */
public class PcenterCouponBean {

    private int id;
    private String game_name;
    private int game_id;
    private String name;
    private int coupon_id;
    /**
     * amount, startfee and money are Strings, so comparing amount with startfee needs both parsed
     * first. As text, "10".compareTo("9") is negative and ranks "10" below "9".
     */
    private String amount;
    private String startfee;
    /**
     * starttime and endtime are longs, unlike the String times of most other beans, so they can
     * hold values beyond the int range.
     */
    private long starttime;
    private long endtime;
    private int status;
    private String condition;
    private String reasons;
    private String range;
    private String expire;
    private String money;
    private String desc;
    /**
     * This defaults to false. Nothing here clears the flag on other coupons, so any rule that
     * allows only one selection must be kept by the caller.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCoupon_id(int coupon_id) {
        this.coupon_id = coupon_id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStartfee() {
        return startfee;
    }

    public void setStartfee(String startfee) {
        this.startfee = startfee;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setReasons(String reasons) {
        this.reasons = reasons;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
