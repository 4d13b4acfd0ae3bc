/*
 * Mutable holder for one login result with an int code and five String fields, all readable and
 * writable. code defaults to 0 and the Strings default to null until their setters run.
 */
package com.ixtalor.paysdk.bean;

/** Sub-account (小号) login info held by LoginSubUserModel. */
public class LoginUser {

    /**
     * Before setCode runs this reads 0, which callers cannot tell apart from a real code of 0.
     */
    private int code;
    private String uid;
    private String nickname;
    private String user_play_token;
    private String realname;
    private String idcard;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUser_play_token() {
        return user_play_token;
    }

    public void setUser_play_token(String user_play_token) {
        this.user_play_token = user_play_token;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }
}
