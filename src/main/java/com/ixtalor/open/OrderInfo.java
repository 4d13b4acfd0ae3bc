/*
 * Plain mutable holder for one purchase, with no validation or defaults: the string fields stay
 * null and the price stays 0.0 until a setter runs. It carries the game's own order number, the
 * product text and the price, and separately the game and channel identity fields.
 */
package com.ixtalor.open;

/**
 * 游戏订单信息，由游戏填写后传给 XTApiFactory.startPay；游戏与渠道信息由 SDK 写入
 */
public class OrderInfo {
    private String cpNumber;
    private String productName;
    private String productDesc;
    /**
     * Stored as a double, so amounts such as 0.1 are binary approximations; round before
     * formatting or comparing prices.
     */
    private double productPrice;
    private String gameID;
    private String gameName;
    private String channelID;
    private String channelName;

    public String getCpNumber() {
        return cpNumber;
    }

    public void setCpNumber(String cpNumber) {
        this.cpNumber = cpNumber;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public String getGameID() {
        return gameID;
    }

    public void setGameID(String gameID) {
        this.gameID = gameID;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
