/*
 * Mutable holder for the main account whose String fields start as empty strings rather than null,
 * so getters return "" until a setter runs. score and expires_in are ints that start at 0.
 */
package com.ixtalor.paysdk.bean;

/** Main account info held by LoginUserModel. */
public class UserInfoBean {

    /**
     * Passing null to a setter replaces the empty default, so a getter can still return null after
     * that.
     */
    private String token = "";
    private String username = "";
    private String mobile = "";
    private String nickname = "";
    private String portrait = "";
    private String idcard = "";
    private String email = "";
    private int score;
    /**
     * expires_in is stored with no check, so a negative value or 0 is kept unchanged.
     */
    private int expires_in;

    public String getToken() {
        return token;
    }

    /**
     * The token is stored exactly as given, with no check on its length or format.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }
}
