/*
 * Callback passing a phone number and a code, in that order.
 */
package com.ixtalor.paysdk.callback;

public interface CheckVerificationCodeCallback {

    void checkCodeCallback(String phone,String code);
}
