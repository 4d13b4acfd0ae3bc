/*
 * Mutable result that is filled through setters before the observer reads it. mErrCode is a
 * primitive int, so a result whose code was never set reads 0, not the success value 1.
 */
package com.ixtalor.open;

/**
 * Passed to XTUserObsv.onFinish; mErrCode 1 means the sub-account is logged in, and token is its
 * user_play_token.
 */
public class XTUserResult {
    private int mErrCode;
    private String uid;
    private String nickname;
    private String token;
    /**
     * Identity fields are plain strings with no format check here; they stay null when their
     * setter is never called.
     */
    private String idCard;
    private String realName;

    public int getmErrCode() {
        return mErrCode;
    }

    public void setmErrCode(int mErrCode) {
        this.mErrCode = mErrCode;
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }
}
