/*
 * Callback passing account, password and a remember-me flag for platform login.
 */
package com.ixtalor.paysdk.callback;

public interface PlatforLoginCallback {

    void platformLogin(String account,String password,boolean isRemember);
}
