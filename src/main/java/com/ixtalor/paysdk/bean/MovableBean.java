/*
 * Holds one event's data as plain fields with no logic or checks. Each of the eight private fields
 * is set through its own setter, and six of them can also be read back through a getter. Strings
 * that are never set stay null. Implementing Serializable lets a whole instance go through Java
 * serialization.
 */
package com.ixtalor.paysdk.bean;

import java.io.Serializable;

/** One event of the game center (活动). */
public class MovableBean implements Serializable {

    private String identification;
    /**
     * Like id, this int reads as 0 when its setter is never called, so 0 cannot be told apart from
     * an unset value.
     */
    private int game_id;
    private String title;
    private int id;
    private String game_name;
    private String cover;
    private String introduce;
    private String label;

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
