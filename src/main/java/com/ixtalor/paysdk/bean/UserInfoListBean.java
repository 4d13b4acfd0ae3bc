/*
 * Holds a username and a password as Strings. Both are null until set and are returned exactly as
 * stored.
 */
package com.ixtalor.paysdk.bean;

/** A saved account and its password for the login history list. */
public class UserInfoListBean {

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
