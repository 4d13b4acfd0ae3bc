/*
 * Holds one voucher as a plain mutable record. In the card pack list,
 * TicketPageFragment.parseVoucher fills it from the JSON keys id, name, gamename, usebalance,
 * balance and expire, and a voucher adapter then receives the whole list of such records.
 */
package com.ixtalor.paysdk.bean.pay;

/** A voucher, in the card pack lists and on the pay screen. */
public class PcenterVoucherBean {

    private int id;
    private String gamename;
    private String name;
    private int money;
    /**
     * The balance and the used balance stay as the strings the server sent; nothing here turns
     * them into numbers.
     */
    private String balance;
    private String usebalance;
    private String expire;
    /**
     * Starts false, and parseVoucher does not touch it, so it changes only through setSelected.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGamename() {
        return gamename;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getUsebalance() {
        return usebalance;
    }

    public void setUsebalance(String usebalance) {
        this.usebalance = usebalance;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
