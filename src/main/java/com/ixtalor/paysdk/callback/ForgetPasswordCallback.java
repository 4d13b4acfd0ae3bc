package com.ixtalor.paysdk.callback;

public interface ForgetPasswordCallback {

    /**
     * Receives the new password, its second entry, and the phone, code, account and token of the reset.
     */
    void forgetPassword(String password,String confirmPassword,String phone,String code,String account,String tokenCode);
}
