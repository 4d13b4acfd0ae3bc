/*
 * Serializable record that holds ids, a nickname, the ints is_default and status, and an
 * is_selected boolean that starts false on each new instance.
 */
package com.ixtalor.paysdk.bean;

import java.io.Serializable;

/** One sub-account (小号) of the logged-in user. */
public class SubAccountBean implements Serializable {

    private int game_id;
    private String nickname;
    private int id;
    private int user_id;
    private String uid;
    private String createtime;
    /**
     * is_default is an int, not a boolean, so nothing here limits it to 0 or 1.
     */
    private int is_default;
    private int status;
    /**
     * This field sits in the same object as the other fields and is not transient, so it is
     * serialized with them and copies carry the selection along.
     */
    private boolean is_selected;

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Applying the isX getter pattern to the field name is_selected gives isIs_selected.
     */
    public boolean isIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }
}
