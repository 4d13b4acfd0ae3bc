/*
 * Callback passing phone and code strings, in that order, for login.
 */
package com.ixtalor.paysdk.callback;

public interface PhoneLoginCallback {

    void phoneLoglin(String phone,String code);
}
