/*
 * Keeps the main account's login data in one UserInfoBean, held by a lazily created singleton.
 * Getters fall back to "" or 0 when the bean is null. Setters skip null strings and skip writing
 * when the bean is null. AntiAddictionModel, OffLineModel and XTPayModel treat an empty token from
 * getToken as "not logged in". clearUserLoginInfo shows a toast in both cases: "not logged in"
 * when the token is empty, otherwise it resets the bean and reports the logout. Unlike
 * LoginSubUserModel.offLine, offLine here only replaces the bean and makes no XTApiFactory call.
 */
package com.ixtalor.paysdk.bean.model;

import android.content.Context;

import com.ixtalor.paysdk.bean.UserInfoBean;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

public class LoginUserModel {
    private static LoginUserModel instance;

    public static LoginUserModel getInstance() {
        if (null == instance) {
            instance = new LoginUserModel();
        }
        return instance;
    }


    /**
     * The constructor is public, so other instances can exist. Each one starts with an empty
     * UserInfoBean, not null.
     */
    public LoginUserModel() {
        userInfo = new UserInfoBean();
    }

    /**
     * This is a public field that callers can replace or set to null. The accessors guard against
     * the null case.
     */
    public UserInfoBean userInfo = null;                           //登录后返回用户信息

    /**
     * Callers in this package treat the empty string as "not logged in".
     */
    public String getToken() {
        if (null == userInfo) {
            return "";
        } else {
            return userInfo.getToken();
        }
    }

    /**
     * A null token is ignored, so the stored token cannot be cleared through this setter; offLine
     * is the way to reset it.
     */
    public void setToken(String token) {
        if (null != userInfo && null != token) {
            this.userInfo.setToken(token);
        }
    }

    public String getUsername() {
        if (null == userInfo) {
            return "";
        } else {
            return userInfo.getUsername();
        }
    }

    public void setUsername(String username) {
        if (null != userInfo && null != username) {
            this.userInfo.setUsername(username);
        }
    }

    public String getMobile() {
        if (null == userInfo) {
            return "";
        } else {
            return userInfo.getMobile();
        }
    }

    public void setMobile(String mobile) {
        if (null != userInfo && null != mobile) {
            this.userInfo.setMobile(mobile);
        }
    }

    public int getScore() {
        if (null == userInfo) {
            return 0;
        } else {
            return userInfo.getScore();
        }
    }

    /**
     * Primitive arguments cannot be null, so only the bean check applies. The same holds for
     * setExpires_in.
     */
    public void setScore(int score) {
        if (null != userInfo) {
            this.userInfo.setScore(score);
        }
    }

    public String getNickname() {
        if (null == userInfo) {
            return "";
        } else {
            return userInfo.getNickname();
        }
    }

    public void setNickname(String nickname) {
        if (null != userInfo && null != nickname) {
            this.userInfo.setNickname(nickname);
        }
    }

    public int getExpires_in() {
        if (null == userInfo) {
            return 0;
        } else {
            return userInfo.getExpires_in();
        }
    }

    public void setExpires_in(int expires_in) {
        if (null != userInfo) {
            this.userInfo.setExpires_in(expires_in);
        }
    }

    public String getPortrait() {
        if (null == userInfo) {
            return "";
        } else {
            return userInfo.getPortrait();
        }
    }

    public void setPortrait(String portrait) {
        if (null != userInfo && null != portrait) {
            this.userInfo.setPortrait(portrait);
        }
    }

    public String getIdcard() {
        if (null == userInfo) {
            return "";
        } else {
            return userInfo.getIdcard();
        }
    }

    public void setIdcard(String idcard) {
        if (null != userInfo && null != idcard) {
            this.userInfo.setIdcard(idcard);
        }
    }

    public String getEmail() {
        if (null == userInfo) {
            return "";
        } else {
            return userInfo.getEmail();
        }
    }

    public void setEmail(String email) {
        if (null != userInfo && null != email) {
            this.userInfo.setEmail(email);
        }
    }

    /**
     * The token is read through the singleton. This matches this object only when the method is
     * called on getInstance.
     */
    public void clearUserLoginInfo(Context context) {
        String token = LoginUserModel.getInstance().getToken();
        if (TextUtils.isEmpty(token)){
            ToastUtil.show(context, "用户未登录");
            return;
        }
        offLine(context);
        ToastUtil.show(context, "已退出登录");

    }

    /**
     * Replacing the bean makes getToken return whatever an empty UserInfoBean holds. Callers then
     * treat the user as logged out only if that value is empty.
     */
    public void offLine(Context context) {
        userInfo = new UserInfoBean();
    }


}
