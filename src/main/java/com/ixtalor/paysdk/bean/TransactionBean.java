/*
 * Non-Serializable holder for one trade item with six String fields. Each field can be read and
 * written and is null until set.
 */
package com.ixtalor.paysdk.bean;

/** One account trading item. */
public class TransactionBean {

    private String icon;
    private String game_name;
    /**
     * game_server is kept exactly as given, with no format check.
     */
    private String game_server;
    private String features;
    /**
     * payamount and price are both Strings, so comparing them needs parsing first; text that is
     * not a number fails at that step, not when it is stored here.
     */
    private String payamount;
    private String price;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getGame_server() {
        return game_server;
    }

    public void setGame_server(String game_server) {
        this.game_server = game_server;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getPayamount() {
        return payamount;
    }

    public void setPayamount(String payamount) {
        this.payamount = payamount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
