package com.ixtalor.paysdk.callback;

public interface ForgetPasswordCallback {

    /**
     * Receives every reset field at once, both phone-based and mail-based.
     */
    void forgetPassword(String nationalCode,String phone,String verifyCode,String password,String mail,String account);
}
