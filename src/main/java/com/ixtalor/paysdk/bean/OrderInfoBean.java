/*
 * Serializable order record that also holds a list of goods entries. Java serialization walks that
 * list too, so the list's runtime class and each OrderGoodsBean inside it must be serializable;
 * the nested type meets this by implementing Serializable.
 */
package com.ixtalor.paysdk.bean;

import java.io.Serializable;
import java.util.List;

/** An unpaid spend order to be paid again (补单). */
public class OrderInfoBean implements Serializable {

    private String ordernumber;
    private String game_name;
    private String payamount;
    private List<OrderGoodsBean> order_goods;

    public String getOrdernumber() {
        return ordernumber;
    }

    public void setOrdernumber(String ordernumber) {
        this.ordernumber = ordernumber;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getPayamount() {
        return payamount;
    }

    public void setPayamount(String payamount) {
        this.payamount = payamount;
    }

    /**
     * This returns the stored list itself, not a copy, so a caller's changes show up in this bean.
     * It is null until setOrder_goods runs.
     */
    public List<OrderGoodsBean> getOrder_goods() {
        return order_goods;
    }

    public void setOrder_goods(List<OrderGoodsBean> order_goods) {
        this.order_goods = order_goods;
    }

    /** One goods entry of the order. */
    public static class OrderGoodsBean implements Serializable {

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
