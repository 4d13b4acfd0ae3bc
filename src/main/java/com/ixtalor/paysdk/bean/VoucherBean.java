/*
 * Serializable holder whose money is a double while its other values are Strings. selected starts
 * false and is carried along when the object is serialized.
 */
package com.ixtalor.paysdk.bean;

import java.io.Serializable;

/** A voucher that can be chosen for an order. */
public class VoucherBean implements Serializable {

    private int id;
    /**
     * A double holds decimal amounts only approximately, so adding 0.1 and 0.2 gives
     * 0.30000000000000004 rather than 0.3.
     */
    private double money;
    private String name;
    private String desc;
    private String content;
    private String expire;
    /**
     * This defaults to false for each new instance.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setContent(String content) {
        this.content = content;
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
