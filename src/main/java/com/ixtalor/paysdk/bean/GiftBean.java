/*
 * Serializable record for one pack that combines game fields (game_id, game_name, game_icon), pack
 * fields and validity times. Every value is set and read one at a time through accessors, with no
 * checks. Because it is Serializable, it can ride in an Intent or Bundle. No serialVersionUID is
 * declared, so changing its fields breaks reading copies serialized before the change.
 */
package com.ixtalor.paysdk.bean;

import java.io.Serializable;

/** One gift pack; key is the gift code once it has been received. */
public class GiftBean implements Serializable {

    private String name;
    private int game_id;
    private String game_name;
    private String game_icon;
    /**
     * num is a plain int with no bounds, so negative values or 0 are stored exactly as given.
     */
    private int num;
    private int id;
    private int gift_status;
    private String instructions;
    private String content;
    /**
     * starttime and endtime are Strings, so comparing them orders by text, not by time.
     */
    private String starttime;
    private String endtime;
    /**
     * This is null until setKey is called, so readers must handle a pack that has no code.
     */
    private String key;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getGame_icon() {
        return game_icon;
    }

    public void setGame_icon(String game_icon) {
        this.game_icon = game_icon;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGift_status() {
        return gift_status;
    }

    public void setGift_status(int gift_status) {
        this.gift_status = gift_status;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
