/*
 * Holds the signed-in sub-account's data in one LoginUser, kept by a lazily created singleton, and
 * exposes its fields through guarded getters and setters. Getters return "" or 0 when loginUser is
 * null. Setters ignore null arguments, so a field cannot be set back to null through them.
 * getToken and getUser_play_token read the same user_play_token field. clearSubUserLoginInfo acts
 * only when a token is present: it replaces loginUser with an empty LoginUser and calls offline on
 * XTApiFactory.
 */
package com.ixtalor.paysdk.bean.model;

import android.content.Context;

import com.ixtalor.open.XTApiFactory;
import com.ixtalor.paysdk.bean.LoginUser;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;

public class LoginSubUserModel {
    private static final String TAG = "LoginSubUserModel";
    private static LoginSubUserModel instance;

    public static LoginSubUserModel getInstance() {
        if (null == instance) {
            instance = new LoginSubUserModel();
        }
        return instance;
    }


    /**
     * The constructor is public, so instances other than the singleton can exist. Each one starts
     * with an empty LoginUser rather than null.
     */
    public LoginSubUserModel() {
        loginUser = new LoginUser();
    }

    /**
     * The field is public, so any code can replace it or set it to null. That is why every
     * accessor checks it for null.
     */
    public LoginUser loginUser = null;                           //登录后返回用户信息

    /**
     * The token is stored as user_play_token, so setToken and setUser_play_token write the same
     * value.
     */
    public String getToken() {
        if (null == loginUser) {
            return "";
        } else {
            return loginUser.getUser_play_token();
        }
    }

    public void setToken(String token) {
        if (null != loginUser && null != token) {
            loginUser.setUser_play_token(token);
        }
    }


    public String getNickname() {
        if (null == loginUser) {
            return "";
        } else {
            return loginUser.getNickname();
        }
    }

    public void setNickname(String nickname) {
        if (null != loginUser && null != nickname) {
            this.loginUser.setNickname(nickname);
        }
    }

    public String getUid() {
        if (null == loginUser) {
            return "";
        } else {
            return loginUser.getUid();
        }
    }

    public void setUid(String uid) {
        if (null != loginUser && null != uid) {
            this.loginUser.setUid(uid);
        }
    }

    public int getCode() {
        if (null == loginUser) {
            return 0;
        } else {
            return loginUser.getCode();
        }
    }

    /**
     * An int cannot be null, so only the loginUser check applies here.
     */
    public void setCode(int code) {
        if (null != loginUser) {
            this.loginUser.setCode(code);
        }
    }

    public String getUser_play_token() {
        if (null == loginUser) {
            return "";
        } else {
            return loginUser.getUser_play_token();
        }
    }

    public void setUser_play_token(String user_play_token) {
        if (null != loginUser && null != user_play_token) {
            this.loginUser.setUser_play_token(user_play_token);
        }
    }

    public String getRealName() {
        if (null == loginUser) {
            return "";
        } else {
            return loginUser.getRealname();
        }
    }

    public void setRealName(String realName) {
        if (null != loginUser && null != realName) {
            this.loginUser.setRealname(realName);
        }
    }

    public String getIdCard() {
        if (null == loginUser) {
            return "";
        } else {
            return loginUser.getIdcard();
        }
    }

    public void setIdCard(String idCard) {
        if (null != loginUser && null != idCard) {
            this.loginUser.setIdcard(idCard);
        }
    }

    public void clearSubUserLoginInfo(Context context) {
        // The token is read from the singleton, not from this object. The two are the same when
        // the method is called through getInstance.
        String token = LoginSubUserModel.getInstance().getToken();
        if (TextUtils.isEmpty(token))
            return;
        offLine(context);
        LogUtils.e(TAG, "已清理本地小号信息");
    }

    /**
     * No token check happens here, so offline is reported to XTApiFactory even when no sub-account
     * is signed in.
     */
    public void offLine(Context context) {
        // A fresh LoginUser is used instead of null, so later getters read an empty bean rather
        // than taking the null branch.
        loginUser = new LoginUser();
        XTApiFactory.getInstance().offline();
    }


}
