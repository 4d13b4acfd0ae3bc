/*
 * Order record that keeps its money values as Strings, its status as an int, and a list of goods
 * entries. Unlike OrderInfoBean it is not Serializable. Its nested OrderGoodsBean is a different
 * type from OrderInfoBean.OrderGoodsBean, so entries of one cannot be put in a list of the other.
 */
package com.ixtalor.paysdk.bean;

import java.util.List;

/** One spend order in the order list. */
public class SpendOrderBean {

    private String ordernumber;
    private String game_name;
    /**
     * orderamount and payamount are both Strings, so any arithmetic or comparison on them needs
     * parsing first.
     */
    private String orderamount;
    private int status;
    private String createtime;
    private String payamount;
    private String nickname;
    private List<OrderGoodsBean> order_goods;

    public String getOrdernumber() {
        return ordernumber;
    }

    public void setOrdernumber(String ordernumber) {
        this.ordernumber = ordernumber;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getOrderamount() {
        return orderamount;
    }

    public void setOrderamount(String orderamount) {
        this.orderamount = orderamount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setPayamount(String payamount) {
        this.payamount = payamount;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * This hands back the stored list itself, so a caller's edits change this order. It is null
     * until setOrder_goods runs.
     */
    public List<OrderGoodsBean> getOrder_goods() {
        return order_goods;
    }

    public void setOrder_goods(List<OrderGoodsBean> order_goods) {
        this.order_goods = order_goods;
    }

    /** One goods entry of the order. */
    public static class OrderGoodsBean {

        private String name;
        private String details;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDetails(String details) {
            this.details = details;
        }
    }
}
